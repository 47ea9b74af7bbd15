/*
 * Cancel-button handler for the update dialog that dismisses an optional update and closes the app
 * for a required one.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.view.View;

public final class FinishAppClickListener implements View.OnClickListener {
    public final BaseUpdateActivity activity;
    public final boolean cancelable;
    public final Dialog dialog;

    public FinishAppClickListener(final BaseUpdateActivity activity, final boolean cancelable, final Dialog updateDialog) {
        this.activity = activity;
        this.cancelable = cancelable;
        this.dialog = updateDialog;
    }

    @Override
    public final void onClick(final View v) {
        // For a required update every activity in the task affinity is finished; if that throws,
        // only this activity finishes.
        if (!cancelable) {
            try {
                this.activity.finishAffinity();
            } catch (Exception e) {
                this.activity.finish();
            }
        } else {
            dialog.dismiss();
        }
    }
}
