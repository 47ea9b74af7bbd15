// Stand-in, under the app's name, for the list-ad wrapper library's native ad layout context
// (admobadapter), in the form whose binding method is onNativeAdRendered.
package app.nativeads;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public abstract class NativeAdViewBinder extends NativeAdBinder {
    public abstract void onNativeAdRendered(NativeAd nativeAd, NativeAdView view);

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd, NativeAdView view) {
        onNativeAdRendered(nativeAd, view);
    }
}
