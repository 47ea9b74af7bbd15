// Stand-in, under the app's name, for the list-ad wrapper library's native ad layout context
// (admobadapter), with the member names the mav list uses: the row layout and how the ad fills it.
package app.nativead;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public abstract class NativeAdListener {
    /** Layout of an ad row; its root is a NativeAdView. */
    public int layoutRes;

    public abstract void populateAdView(NativeAd nativeAd, NativeAdView nativeAdView);
}
