// Stand-in for Google Mobile Ads' RewardedInterstitialAdLoadCallback. In this build only
// onAdFailedToLoad is ever called (no fill).
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedInterstitialAdLoadCallback extends AdLoadCallback<RewardedInterstitialAd> {
}
