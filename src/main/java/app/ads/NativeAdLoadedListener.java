/*
 * Native-ad binder for the search list that passes each loaded ad and its view to
 * SearchFragment.bindNativeAd, ignoring any exception so a failed bind leaves the row as it was.
 */
package app.ads;

import app.nativeads.NativeAdBinder;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class NativeAdLoadedListener extends NativeAdBinder {

    public final SearchFragment fragment;

    public NativeAdLoadedListener(SearchFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onNativeAdLoaded(NativeAd ad, NativeAdView view) {
        try {
            SearchFragment.bindNativeAd(fragment, view, ad);
        } catch (Exception ignored) {
        }
    }
}
