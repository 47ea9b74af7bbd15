package app.premium.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.auth.PrefsStore;
import app.home.MavListFragment;
import app.home.RelatedPostsFragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.R;

/**
 * kind 0: the premium sheet's reward button. Loads a rewarded ad (AdMob unit remote
 * "admob_rewarded_id") and shows it; while it loads the button says so. The ad's opening and
 * closing are announced through PrefsStore's "on_rewarded_ad_opened"/"on_rewarded_ad_closed"
 * (RewardAdListener follows them). A failed load is handed to handleAdMobError and the button
 * comes back. The earned reward (onUserEarnedReward) sets has_premium and opens the post the sheet
 * was shown for.
 * kind 1: the retry button of a MavListFragment reloads its list.
 */
public final class RewardClickListener implements View.OnClickListener, OnUserEarnedRewardListener {
    public final int kind;
    public final Object target;

    public RewardClickListener(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final View v) {
        if (kind == 1) {
            ((MavListFragment) target).refreshData();
            return;
        }
        final PremiumBottomSheet sheet = (PremiumBottomSheet) target;
        if (sheet.isAdLoading || !sheet.isAdded()) {
            return;
        }
        final Activity activity = sheet.requireActivity();
        final String adUnitId = FirebaseRemoteConfig.getInstance().getString("admob_rewarded_id");
        setLoading(sheet, true);
        RewardedAd.load(activity, TextUtils.isEmpty(adUnitId) ? "" : adUnitId, new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull final RewardedAd ad) {
                        sheet.rewardedAd = ad;
                        setLoading(sheet, false);
                        if (!sheet.isAdded() || activity.isFinishing()) {
                            return;
                        }
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                PrefsStore.notifyRewardedAdOpened(activity);
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                sheet.rewardedAd = null;
                                PrefsStore.notifyRewardedAdClosed(activity);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull final AdError error) {
                                sheet.rewardedAd = null;
                                if (sheet.isAdded()) {
                                    PremiumBottomSheet.handleAdMobError(sheet, error.getCode());
                                }
                            }
                        });
                        ad.show(activity, RewardClickListener.this);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull final LoadAdError error) {
                        sheet.rewardedAd = null;
                        setLoading(sheet, false);
                        if (!sheet.isAdded()) {
                            return;
                        }
                        PremiumBottomSheet.handleAdMobError(sheet, error.getCode());
                        Toast.makeText(activity, R.string.text_ad_not_available, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public final void onUserEarnedReward(@NonNull final RewardItem rewardItem) {
        final PremiumBottomSheet sheet = (PremiumBottomSheet) target;
        PrefsStore.setHasPremium(sheet.requireContext(), true);
        // The list's opener, as RelatedPostsFragment picks it: the player's detail, else the screen.
        Object opener = sheet.getParentFragment() instanceof RelatedPostsFragment.ContentOpener ? sheet.getParentFragment() : sheet.getActivity();
        if (opener instanceof RelatedPostsFragment.ContentOpener) {
            ((RelatedPostsFragment.ContentOpener) opener).openContent(sheet.dialogBundle);
        }
    }

    private static void setLoading(final PremiumBottomSheet sheet, final boolean loading) {
        sheet.isAdLoading = loading;
        if (sheet.adLoadingBar != null) {
            sheet.adLoadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        sheet.updateRewardButtonText();
    }
}
