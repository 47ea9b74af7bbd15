// Stand-in for Google Mobile Ads' RewardedAdLoadCallback. In this build only onAdFailedToLoad is
// ever called (no fill).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
