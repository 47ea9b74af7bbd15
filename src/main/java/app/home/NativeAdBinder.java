/*
 * Passes the native ad library's populate callback to MavListFragment.bindNativeAd, which fills
 * the view only when both the ad and the view are non-null. Any exception thrown while binding is
 * swallowed, so one failing ad row does not stop the list.
 */
package app.home;

import app.nativead.NativeAdListener;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class NativeAdBinder extends NativeAdListener {
    public final MavListFragment fragment;

    public NativeAdBinder(MavListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void populateAdView(@Nullable NativeAd nativeAd, @Nullable NativeAdView nativeAdView) {
        try {
            MavListFragment.bindNativeAd(this.fragment, nativeAdView, nativeAd);
        } catch (Exception none) {
            // no-op
        }
    }
}
