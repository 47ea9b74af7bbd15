/*
 * Fills a native ad view from its ad by delegating to AdDisplay.populateNativeAdView.
 */
package app.home;

import app.auth.AdDisplay;
import app.nativead.NativeAdListener;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * A native ad row of the mav list: the native_ad_admob views filled by AdDisplay.
 */
public final class ListNativeAdBinder extends NativeAdListener {

    @Override
    public void populateAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        // Any exception is caught so binding the row cannot crash the list.
        try {
            AdDisplay.populateNativeAdView(nativeAd, nativeAdView);
        } catch (Exception ignored) {
            // a malformed ad leaves its row as inflated
        }
    }
}
