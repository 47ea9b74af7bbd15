// Stand-in, under the app's name, for the list-ad wrapper library's native RecyclerView wrapper
// (admobadapter): the wrapped adapter's rows with AdMob native ads between them (see
// app.bannerads.AdPositions). With the SDK stand-in every load reports no fill, so the list shows
// only its own rows.
package app.nativeads;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.bannerads.AdCalculator;
import app.bannerads.NativeListAdapter;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdWrapper extends NativeListAdapter {
    public final AdCalculator adCalculator = new AdCalculator();
    /** The ad row layout and binding. */
    public NativeAdBinder adBinder;

    public NativeAdWrapper(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        start();
    }

    @Override
    protected int first() {
        return adCalculator.firstAdIndex;
    }

    @Override
    protected int between() {
        return adCalculator.itemsBetweenAds;
    }

    @Override
    protected int limit() {
        return adCalculator.adsLimit;
    }

    @Override
    protected int adLayoutId() {
        return adBinder.layoutId;
    }

    @Override
    protected void bind(NativeAd ad, NativeAdView view) {
        if (adBinder != null) adBinder.onNativeAdLoaded(ad, view);
    }

    /** Ads in the list now. */
    public int getAdsCount() {
        return getShownAdsCount();
    }
}
