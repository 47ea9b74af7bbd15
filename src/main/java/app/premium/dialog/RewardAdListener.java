/*
 * Reacts to preference changes by key. Both rewarded-ad keys clear the sheet's loading flag and
 * refresh the reward button's text; only the opened key also hides the loading bar.
 */
package app.premium.dialog;

import android.content.SharedPreferences;
import android.view.View;

/**
 * kind 0: follows the rewarded-ad events for a premium sheet. "on_rewarded_ad_opened" ends the
 * loading state; "on_rewarded_ad_closed" closes the sheet (the earned reward is handled by
 * RewardClickListener).
 */
public final class RewardAdListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int kind;
    public final PremiumBottomSheet sheet;

    public RewardAdListener(final int kind, final PremiumBottomSheet sheet) {
        this.kind = kind;
        this.sheet = sheet;
    }

    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
        // A null key arrives when preferences are cleared, and a detached sheet has no views or
        // manager to update, so both are ignored.
        if (key == null || !sheet.isAdded()) {
            return;
        }
        if (key.equals("on_rewarded_ad_opened")) {
            sheet.isAdLoading = false;
            if (sheet.adLoadingBar != null) {
                sheet.adLoadingBar.setVisibility(View.GONE);
            }
            sheet.updateRewardButtonText();
        } else if (key.equals("on_rewarded_ad_closed")) {
            sheet.isAdLoading = false;
            sheet.updateRewardButtonText();
            // State loss is allowed because the ad can close after the host activity has already
            // saved its state.
            sheet.dismissAllowingStateLoss();
        }
    }
}
