/*
 * Fills a feed list's native ad view by handing the ad and its view to AdDisplay. A failure leaves
 * the row as it was inflated instead of crashing the list.
 */
package app.feed.ui;

import app.auth.AdDisplay;
import app.nativead.NativeAdLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * A native ad row of the feed list: the native_ad_admob views filled by AdDisplay.
 */
public final class AdmobNativeLayout extends NativeAdLayout {

    @Override
    public void populateAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        // Any exception is caught here, so one bad ad never breaks the list's binding.
        try {
            AdDisplay.populateNativeAdView(nativeAd, nativeAdView);
        } catch (Exception ignored) {
            // a malformed ad leaves its row as inflated
        }
    }
}
