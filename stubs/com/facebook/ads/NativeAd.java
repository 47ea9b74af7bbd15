// Stand-in for Meta Audience Network's com.facebook.ads.NativeAd: only the members this app calls.
// Every load reports AdError.NO_FILL to the listener on the main thread; isAdLoaded is false.
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NoFillAd<NativeAdListener> {
    public NativeAd(Context context, String placementId) {
    }

    public void unregisterView() {
    }
}
