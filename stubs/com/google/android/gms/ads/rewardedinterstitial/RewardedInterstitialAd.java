// Stand-in for Google Mobile Ads' RewardedInterstitialAd: only the type, which the app names for a
// field that it never sets; no member is called.
package com.google.android.gms.ads.rewardedinterstitial;

public abstract class RewardedInterstitialAd {
}
