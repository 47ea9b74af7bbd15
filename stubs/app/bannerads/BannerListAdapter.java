// Part of the list-ad wrapper stand-in (see AdPositions): banner ads among list rows. Each fetch
// is one AdView load; with the SDK stand-in every load reports no fill, so no banner row appears.
package app.bannerads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public abstract class BannerListAdapter extends ListAdAdapter {
    protected final Context context;
    protected String adUnitId;
    protected AdSize adSize = AdSize.MEDIUM_RECTANGLE;

    protected BannerListAdapter(Context context) {
        this.context = context;
    }

    protected abstract BannerAdWrappingStrategy strategy();

    @Override
    protected void requestAd() {
        final AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                onAdFetched(adView);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                adView.destroy();
                onAdFailed();
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected View createAdView(ViewGroup parent) {
        BannerAdWrappingStrategy strategy = strategy();
        if (strategy == null) strategy = new BannerAdWrappingStrategy();
        return strategy.getAdViewWrapper((RecyclerView) parent);
    }

    @Override
    protected void bindAdView(View adRow, Object ad) {
        BannerAdWrappingStrategy strategy = strategy();
        if (strategy == null) strategy = new BannerAdWrappingStrategy();
        AdView adView = (AdView) ad;
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        strategy.recycleAdViewWrapper((ViewGroup) adRow);
        strategy.addAdViewToWrapper((ViewGroup) adRow, adView);
    }

    @Override
    protected void releaseAd(Object ad) {
        ((AdView) ad).destroy();
    }

    public void pause() {
        for (Object ad : fetchedAds) ((AdView) ad).pause();
    }

    public void resume() {
        for (Object ad : fetchedAds) ((AdView) ad).resume();
    }

    /**
     * What the banner wrappers' builders share: ad unit, test devices, banner size, and build, which
     * starts the fetching. Each setter returns the builder itself.
     */
    @SuppressWarnings("unchecked")
    public abstract static class BannerBuilder<A extends BannerListAdapter, B extends BannerBuilder<A, B>> {
        protected final A adapter;

        protected BannerBuilder(A adapter) {
            this.adapter = adapter;
        }

        public B setAdUnitId(String adUnitId) {
            adapter.adUnitId = adUnitId;
            return (B) this;
        }

        /**
         * The ids are dropped in this stub, unlike the library's builder, which adds them to its
         * ad requests as test devices.
         */
        public B setTestDeviceIds(String[] ids) {
            return (B) this;
        }

        public B setAdSize(AdSize size) {
            adapter.adSize = size;
            return (B) this;
        }

        public A build() {
            adapter.start();
            return adapter;
        }
    }
}
