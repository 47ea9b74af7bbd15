// Stand-in for Google Mobile Ads' com.google.android.gms.ads.FullScreenContentCallback. No
// full-screen ad is ever shown, so nothing calls it in this build.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
