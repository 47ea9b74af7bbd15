// Stand-in, under the app's name, for the list-ad wrapper library's native RecyclerView wrapper
// (admobadapter), with the member names of its two callers: the feed list (posMapper, adLayout,
// setListener, adCounter) and the mav list (config, adViewBinder, setAdapter, noAdAdapter). See
// app.bannerads.AdPositions. With the SDK stand-in every load reports no fill, so the list shows
// only its own rows.
package app.nativead;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdBanner;
import app.banner.AdBannerManager;
import app.bannerads.NativeListAdapter;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdManager extends NativeListAdapter {
    /** Position settings as the feed list sets them. */
    public final AdBannerManager.PositionMapper posMapper = new AdBannerManager.PositionMapper();
    /** Position settings as the mav list sets them. */
    public final AdBanner.Config config = new AdBanner.Config();
    public final AdCounter adCounter = new AdCounter();
    /** Ad row layout and binding (feed list). */
    public NativeAdLayout adLayout;
    /** Ad row layout and binding (mav list). */
    public NativeAdListener adViewBinder;
    /** The list's own adapter (the rows without ads). */
    public RecyclerView.Adapter noAdAdapter;

    public NativeAdManager(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    /** The binder in use: the feed list's layout if set, else the mav list's binder. */
    private NativeAdListener binder() {
        return adLayout != null ? adLayout : adViewBinder;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        noAdAdapter = adapter;
        super.setAdapter(adapter);
        start();
    }

    /** Same as setAdapter. */
    public void setListener(RecyclerView.Adapter adapter) {
        setAdapter(adapter);
    }

    @Override
    protected int first() {
        return adLayout != null ? posMapper.firstAdIndex : config.firstAdPosition;
    }

    @Override
    protected int between() {
        return adLayout != null ? posMapper.numOfDataBetweenAds : config.dataBetweenAds;
    }

    @Override
    protected int limit() {
        return adLayout != null ? posMapper.adsLimit : config.adsLimit;
    }

    @Override
    protected int adLayoutId() {
        return binder().layoutRes;
    }

    @Override
    protected void bind(NativeAd ad, NativeAdView view) {
        NativeAdListener binder = binder();
        if (binder != null) binder.populateAdView(ad, view);
    }

    public int getFetchedAdCount() {
        return getFetchedAdsCount();
    }

    /** Ads fetched so far. */
    public int getAdCount() {
        return getFetchedAdsCount();
    }

    /** Ads in the list now. */
    public int getAdjustedCount() {
        return getShownAdsCount();
    }

    /** Rows of the wrapped adapter. */
    public int getDataSize() {
        return getDataCount();
    }

    /** The fetched ads. */
    public final class AdCounter {
        public int getCount() {
            return getFetchedAdsCount();
        }
    }
}
