/*
 * Closes the dialog if it is still open, then ends the activity's task and the whole app. No path
 * leaves the gate screen usable.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.view.View;

import app.auth.ActivityHelper;

import com.normebex.app.ui.activities.NoneActivity;

/**
 * Cancel button of NoneActivity's "install the store version" dialog. The gate cannot be passed
 * by cancelling: the dialog closes and the app exits.
 */
public final class CancelUpdateListener implements View.OnClickListener {
    public final NoneActivity activity;
    // 0: the install dialog of NoneActivity
    public final int kind;
    public final Dialog dialog;

    public CancelUpdateListener(final NoneActivity activity, final int kind, final Dialog dialog) {
        this.activity = activity;
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        // The dialog is dismissed only while it is showing, so one that is already closed is left
        // alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // finishAffinity closes this activity and those below it in the same task. If it throws,
        // only this activity is finished, and exitApp runs in either case.
        try {
            activity.finishAffinity();
        } catch (Exception e) {
            activity.finish();
        }
        ActivityHelper.exitApp(activity);
    }
}
