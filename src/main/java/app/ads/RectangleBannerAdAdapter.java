/*
 * Banner wrapping strategy that shows list ads inside a rectangle layout. The wrapper is inflated
 * from layout_rectangle_banner_list without being attached to the RecyclerView, the AdView is
 * added to its ad_container child, and recycling takes it back out.
 */
package app.ads;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.bannerads.BannerAdWrappingStrategy;
import app.views.ViewInflater;

import com.normebex.app.R;
import com.google.android.gms.ads.AdView;

public final class RectangleBannerAdAdapter extends BannerAdWrappingStrategy {

    @Override
    public final ViewGroup getAdViewWrapper(RecyclerView parentView) {
        return (ViewGroup) ViewInflater.inflate(parentView, R.layout.layout_rectangle_banner_list, parentView, false);
    }

    @Override
    public final void addAdViewToWrapper(ViewGroup bannerContainer, AdView adView) {
        ViewGroup holder = bannerContainer.findViewById(R.id.ad_container);
        holder.addView(adView);
    }

    @Override
    public final void recycleAdViewWrapper(ViewGroup bannerContainer) {
        ViewGroup holder = bannerContainer.findViewById(R.id.ad_container);
        // Only the first AdView found is removed; the loop stops right after, so the index shift
        // caused by removeViewAt never affects the scan.
        for (int i = 0; i < holder.getChildCount(); i++) {
            View child = holder.getChildAt(i);
            if (child instanceof AdView) {
                holder.removeViewAt(i);
                break;
            }
        }
    }
}
