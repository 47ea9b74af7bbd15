// Stand-in, under the app's name, for the list-ad wrapper library's banner RecyclerView wrapper
// (admobadapter), with the member names the mav list uses (see app.bannerads.AdPositions).
// With the SDK stand-in every banner load reports no fill, so the list shows only its own rows.
package app.ads;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.bannerads.AdPositions;
import app.bannerads.BannerAdWrappingStrategy;
import app.bannerads.BannerListAdapter;

public class AdBanner extends BannerListAdapter {
    public final Config config = new Config();
    /** The list's own adapter (the rows without ads). */
    public RecyclerView.Adapter noAdAdapter;
    private BannerAdWrappingStrategy wrappingStrategy = new BannerAdWrappingStrategy();

    protected AdBanner(Context context) {
        super(context);
    }

    public static Builder create(Context context) {
        return new Builder(new AdBanner(context));
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        noAdAdapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    protected int first() {
        return config.firstAdPosition;
    }

    @Override
    protected int between() {
        return config.dataBetweenAds;
    }

    @Override
    protected int limit() {
        return config.adsLimit;
    }

    @Override
    protected BannerAdWrappingStrategy strategy() {
        return wrappingStrategy;
    }

    /** Ads fetched so far. */
    public int getAdCount() {
        return getFetchedAdsCount();
    }

    /** The position settings. */
    public static final class Config {
        public int firstAdPosition = 2;
        public int dataBetweenAds = 10;
        public int adsLimit = 3;

        /** Data index of the row at adapter {@code position}. */
        public int mapPosition(int position, int adCount, int dataCount) {
            int shown = AdPositions.shown(firstAdPosition, dataBetweenAds, adsLimit, adCount, dataCount);
            return AdPositions.toOriginal(firstAdPosition, dataBetweenAds, shown, position);
        }
    }

    public static final class Builder extends BannerBuilder<AdBanner, Builder> {
        Builder(AdBanner banner) {
            super(banner);
        }

        public Builder setFirstAdPosition(int position) {
            adapter.config.firstAdPosition = position;
            return this;
        }

        public Builder setDataBetweenAds(int count) {
            adapter.config.dataBetweenAds = count;
            return this;
        }

        public Builder setAdsLimit(int limit) {
            adapter.config.adsLimit = limit;
            return this;
        }

        /** The list adapter that the banners are placed among. */
        public Builder setAdListener(RecyclerView.Adapter adapter) {
            this.adapter.setAdapter(adapter);
            return this;
        }

        /** How a banner row wraps its AdView. */
        public Builder setCustomEventListener(BannerAdWrappingStrategy strategy) {
            adapter.wrappingStrategy = strategy;
            return this;
        }
    }
}
