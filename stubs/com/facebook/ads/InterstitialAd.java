// Stand-in for Meta Audience Network's com.facebook.ads.InterstitialAd: only the members this app calls.
// Every load reports AdError.NO_FILL to the listener on the main thread; isAdLoaded is false and
// show does nothing (returns false).
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends NoFillAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
    }

    /**
     * Never shows an ad, unlike the SDK's.
     */
    public boolean show() {
        return false;
    }
}
