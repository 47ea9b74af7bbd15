/*
 * Render callback for native ads in the post list: it forwards the ad and its view, with the
 * owning fragment, to PostListFragment.bindNativeAd and swallows any Exception that binding
 * throws.
 */
package app.ads;

import app.nativeads.NativeAdViewBinder;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class PostNativeAdRenderListener extends NativeAdViewBinder {

    public final PostListFragment fragment;

    public PostNativeAdRenderListener(PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onNativeAdRendered(NativeAd nativeAd, NativeAdView view) {
        try {
            PostListFragment.bindNativeAd(fragment, view, nativeAd);
        } catch (Exception ignore) {
        }
    }
}
