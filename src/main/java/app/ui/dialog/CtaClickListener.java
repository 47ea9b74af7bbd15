/*
 * Hands the url to ActivityHelper.openUrl and then dismisses the dialog if it is still showing.
 * The activity itself stays open behind whatever the url launches.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.view.View;

import app.auth.ActivityHelper;

import com.normebex.app.ui.activities.NoneActivity;

/**
 * Install button of NoneActivity's "install the store version" dialog: opens the store or
 * download URL and closes the dialog. The gate stays: the next resume checks again.
 */
public final class CtaClickListener implements View.OnClickListener {
    public final NoneActivity activity;
    public final Dialog dialog;
    public final String url;

    public CtaClickListener(final NoneActivity activity, final Dialog dialog, final String url) {
        this.activity = activity;
        this.dialog = dialog;
        this.url = url;
    }

    @Override
    public final void onClick(final View v) {
        // The url is opened before the dismiss, so it is launched even when the dialog is already
        // gone.
        ActivityHelper.openUrl(activity, url);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
