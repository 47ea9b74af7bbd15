/*
 * A banner wrapping strategy that hands all three steps, creating the wrapper, adding the AdView
 * and recycling the wrapper, to one RectangleBannerAdAdapter. Every banner row therefore gets the
 * same rectangle layout.
 */
package app.feed.ui;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.RectangleBannerAdAdapter;
import app.bannerads.BannerAdWrappingStrategy;

import com.google.android.gms.ads.AdView;

/**
 * How a banner row of the feed list (and of the mav list, AdBannerListener) wraps its AdView: the
 * medium-rectangle row of RectangleBannerAdAdapter (layout_rectangle_banner_list, banner centred
 * in ad_container).
 */
public class BannerAdCallback extends BannerAdWrappingStrategy {
    /**
     * Each callback owns its own adapter, and every override delegates to it without extra logic.
     */
    private final RectangleBannerAdAdapter rectangle = new RectangleBannerAdAdapter();

    @Override
    public ViewGroup getAdViewWrapper(RecyclerView parent) {
        return rectangle.getAdViewWrapper(parent);
    }

    @Override
    public void addAdViewToWrapper(ViewGroup wrapper, AdView adView) {
        rectangle.addAdViewToWrapper(wrapper, adView);
    }

    @Override
    public void recycleAdViewWrapper(ViewGroup wrapper) {
        rectangle.recycleAdViewWrapper(wrapper);
    }
}
