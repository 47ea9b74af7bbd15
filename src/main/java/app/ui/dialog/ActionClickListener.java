/*
 * One click listener whose behaviour is picked by an integer action code, with the target cast to
 * the type that code expects. Code 0 closes the app from a BaseUpdateActivity. Code 1 fires a
 * ConfirmDialog's positive listener and then dismisses it. Code 2 shares from an InfoDialog to
 * Telegram and closes it. Any other code opens a PremiumInfoDialog from a HostFragment. A target
 * that does not match its code fails with ClassCastException on click.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import app.auth.ActivityHelper;
import app.premium.dialog.HostFragment;
import dialogs.InfoDialog;
import dialogs.PremiumInfoDialog;
import screens.ConfirmDialog;
import share.ShareTarget;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ActionClickListener(final Object target, final int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(final View v) {
        switch (this.action) {
            case 0: {
                // exit button of the USB debugging dialog
                final BaseUpdateActivity activity = (BaseUpdateActivity) this.target;
                // A failure in finishAffinity is swallowed so that exitApp still runs.
                try {
                    activity.finishAffinity();
                } catch (Exception ignored) {
                }
                ActivityHelper.exitApp(activity);
                break;
            }
            case 1: {
                final ConfirmDialog confirmDialog = (ConfirmDialog) this.target;
                // The listener runs before dismiss, while getDialog still returns the live dialog.
                confirmDialog.positiveListener.onClick(confirmDialog.getDialog(), DialogInterface.BUTTON_POSITIVE);
                confirmDialog.dismiss();
                break;
            }
            case 2: {
                final InfoDialog infoDialog = (InfoDialog) this.target;
                // valueOf(name()) round-trips to the TELEGRAM constant itself.
                final ShareTarget shareTarget = ShareTarget.valueOf(ShareTarget.TELEGRAM.name());
                infoDialog.showShare(infoDialog.requireActivity(), infoDialog.getArguments(), shareTarget);
                // getDialog can be null when the fragment holds no dialog, hence the check.
                final Dialog shownDialog = infoDialog.getDialog();
                if (shownDialog != null) {
                    shownDialog.dismiss();
                }
                break;
            }
            default: {
                final HostFragment fragment = (HostFragment) this.target;
                final Bundle bundle = fragment.dialogArgs;
                final PremiumInfoDialog premiumDialog = new PremiumInfoDialog();
                // The host's stored arguments are passed on unchanged to the new dialog.
                premiumDialog.setArguments(bundle);
                premiumDialog.show(fragment.getParentFragmentManager(), premiumDialog.getTag());
                break;
            }
        }
    }
}
