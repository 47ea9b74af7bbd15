// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback. In this build only
// onAdFailedToLoad is ever called (no fill).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
