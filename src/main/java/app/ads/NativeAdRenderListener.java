/*
 * Render callback that fills a native ad view through AdDisplay, swallowing any Exception thrown
 * while populating.
 */
package app.ads;

import app.auth.AdDisplay;
import app.nativeads.NativeAdViewBinder;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class NativeAdRenderListener extends NativeAdViewBinder {

    @Override
    public final void onNativeAdRendered(NativeAd nativeAd, NativeAdView view) {
        try {
            AdDisplay.populateNativeAdView(nativeAd, view);
        } catch (Exception ignore) {
        }
    }
}
