// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (banner and native load
// events). Every load of this stand-in ends in onAdFailedToLoad with the no-fill error.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
