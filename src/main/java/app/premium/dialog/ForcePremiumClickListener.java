/*
 * Opens the premium info dialog over the sheet's parent fragment manager when the view it is set
 * on is tapped, passing along the same bundle the sheet holds.
 */
package app.premium.dialog;

import android.view.View;

import dialogs.PremiumInfoDialog;

/**
 * The premium sheet's description, clickable when the config's isEnableForcePremium is on: opens
 * the premium info dialog with the sheet's bundle. The title's taps (SwitchClickListener) only
 * count in retryCount. Neither grants premium.
 */
public final class ForcePremiumClickListener implements View.OnClickListener {
    public final PremiumBottomSheet sheet;

    public ForcePremiumClickListener(final PremiumBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onClick(final View v) {
        // A sheet that is no longer added has no parent fragment manager to show on, so the tap is
        // ignored.
        if (!sheet.isAdded()) {
            return;
        }
        final PremiumInfoDialog dialog = new PremiumInfoDialog();
        dialog.setArguments(sheet.dialogBundle);
        dialog.show(sheet.getParentFragmentManager(), dialog.getTag());
    }
}
