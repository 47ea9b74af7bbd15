// Stand-in, under the app's name, for the list-ad wrapper library's native ad layout context
// (admobadapter): the row layout of a native ad and how the ad fills it.
package app.nativeads;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public abstract class NativeAdBinder {
    /** Layout of an ad row; its root is a NativeAdView. */
    public int layoutId;

    /** Fills the ad row from the ad. */
    public abstract void onNativeAdLoaded(NativeAd nativeAd, NativeAdView view);
}
