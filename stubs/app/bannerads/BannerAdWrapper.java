// Stand-in, under the app's name, for the list-ad wrapper library's banner RecyclerView wrapper
// (admobadapter): the wrapped adapter's rows with AdMob banners between them (see AdPositions).
// With the SDK stand-in every banner load reports no fill, so the list shows only its own rows.
package app.bannerads;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public class BannerAdWrapper extends BannerListAdapter {
    public final AdCalculator adCalculator = new AdCalculator();
    /** How a banner row wraps its AdView. */
    public BannerAdWrappingStrategy bannerLayoutHandler = new BannerAdWrappingStrategy();

    protected BannerAdWrapper(Context context) {
        super(context);
    }

    public static Builder builder(Context context) {
        return new Builder(new BannerAdWrapper(context));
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
    protected BannerAdWrappingStrategy strategy() {
        return bannerLayoutHandler;
    }

    public static final class Builder extends BannerBuilder<BannerAdWrapper, Builder> {
        /** The wrapper this builder configures. */
        public final BannerAdWrapper this$0;

        Builder(BannerAdWrapper wrapper) {
            super(wrapper);
            this.this$0 = wrapper;
        }

        public Builder setAdapter(RecyclerView.Adapter adapter) {
            this$0.setAdapter(adapter);
            return this;
        }
    }
}
