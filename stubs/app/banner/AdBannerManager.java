// Stand-in, under the app's name, for the list-ad wrapper library's banner RecyclerView wrapper
// (admobadapter), with the member names the feed list uses (see app.bannerads.AdPositions).
// With the SDK stand-in every banner load reports no fill, so the list shows only its own rows.
package app.banner;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.bannerads.AdPositions;
import app.bannerads.BannerAdWrappingStrategy;
import app.bannerads.BannerListAdapter;

public class AdBannerManager extends BannerListAdapter {
    public final PositionMapper posMapper = new PositionMapper();
    public final AdCounter adCounter = new AdCounter();
    /** How a banner row wraps its AdView. */
    public BannerAdWrappingStrategy adCallback = new BannerAdWrappingStrategy();

    protected AdBannerManager(Context context) {
        super(context);
    }

    public static AdBannerBuilder newBuilder(Context context) {
        return new AdBannerBuilder(new AdBannerManager(context));
    }

    @Override
    protected int first() {
        return posMapper.firstAdIndex;
    }

    @Override
    protected int between() {
        return posMapper.numOfDataBetweenAds;
    }

    @Override
    protected int limit() {
        return posMapper.adsLimit;
    }

    @Override
    protected BannerAdWrappingStrategy strategy() {
        return adCallback;
    }

    /** Rows of the wrapped adapter. */
    public int getDataSize() {
        return getDataCount();
    }

    /** The position settings and mapping between adapter and data positions. */
    public static final class PositionMapper {
        public int firstAdIndex = 2;
        public int numOfDataBetweenAds = 10;
        public int adsLimit = 3;

        private int shown(int dataSize, int adCount) {
            return AdPositions.shown(firstAdIndex, numOfDataBetweenAds, adsLimit, adCount, dataSize);
        }

        /** Data index of the row at adapter {@code position}, given the data size and fetched ads. */
        public int toOriginalPosition(int position, int dataSize, int adCount) {
            return AdPositions.toOriginal(firstAdIndex, numOfDataBetweenAds, shown(dataSize, adCount), position);
        }

        /** Adapter position of data row {@code position}, with every allowed ad slot counted. */
        public int toAdapterPosition(int position, int dataSize) {
            return AdPositions.toAdapter(firstAdIndex, numOfDataBetweenAds, shown(dataSize, adsLimit), position);
        }
    }

    /** The fetched ads. */
    public final class AdCounter {
        public int getCount() {
            return getFetchedAdsCount();
        }
    }

    public static final class AdBannerBuilder extends BannerBuilder<AdBannerManager, AdBannerBuilder> {
        AdBannerBuilder(AdBannerManager manager) {
            super(manager);
        }

        /** The manager this builder configures. */
        public AdBannerManager getAdViewHandler() {
            return adapter;
        }

        public AdBannerBuilder setTestDevices(String[] ids) {
            return setTestDeviceIds(ids);
        }

        /** The list adapter that the banners are placed among. */
        public AdBannerBuilder setListener(RecyclerView.Adapter adapter) {
            this.adapter.setAdapter(adapter);
            return this;
        }
    }
}
