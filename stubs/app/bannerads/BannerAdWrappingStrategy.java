// Part of the list-ad wrapper stand-in (see AdPositions): how a banner row wraps its AdView.
// The default puts the banner straight into a FrameLayout row.
package app.bannerads;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

public class BannerAdWrappingStrategy {
    /** A new, empty row view for a banner. */
    public ViewGroup getAdViewWrapper(RecyclerView parent) {
        FrameLayout wrapper = new FrameLayout(parent.getContext());
        wrapper.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return wrapper;
    }

    public void addAdViewToWrapper(ViewGroup wrapper, AdView adView) {
        wrapper.addView(adView);
    }

    /** Empties a row before it gets another banner. */
    public void recycleAdViewWrapper(ViewGroup wrapper) {
        wrapper.removeAllViews();
    }
}
