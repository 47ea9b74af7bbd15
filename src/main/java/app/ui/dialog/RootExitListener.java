/*
 * Ends the app from the root dialog. It tries finishAffinity, falls back to finish if that throws,
 * and then always calls ActivityHelper.exitApp.
 */
package app.ui.dialog;

import android.view.View;

import app.auth.ActivityHelper;

import com.normebex.app.ui.activities.NoneActivity;

/** Exit button of NoneActivity's root dialog: closes every screen of the app and ends it. */
public final class RootExitListener implements View.OnClickListener {
    public final NoneActivity activity;
    // 0: the root dialog of NoneActivity
    public final int kind;

    public RootExitListener(final NoneActivity activity, final int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(final View v) {
        try {
            // The fallback makes sure at least this activity closes when finishAffinity throws.
            activity.finishAffinity();
        } catch (Exception e) {
            activity.finish();
        }
        ActivityHelper.exitApp(activity);
    }
}
