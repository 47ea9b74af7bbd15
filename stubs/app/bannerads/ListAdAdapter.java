// Part of the list-ad wrapper stand-in (see AdPositions): the adapter that shows a wrapped list
// adapter's rows with fetched ads between them. With the ad SDK stand-ins no ad is ever fetched,
// so the list shows exactly the wrapped adapter's rows.
package app.bannerads;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ListAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_AD = 0x7f0ad000;

    /** The list's own adapter. */
    public RecyclerView.Adapter wrappedAdapter;
    /** Loaded ads, in the order they are shown. */
    public final List<Object> fetchedAds = new ArrayList<>();

    private final RecyclerView.AdapterDataObserver forward = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    protected boolean destroyed;
    protected boolean adsRequested;

    /** Position settings: first ad index, data rows between ads, most ads. */
    protected abstract int first();

    protected abstract int between();

    protected abstract int limit();

    /** Asks the SDK for one more ad; a loaded one is handed to onAdFetched. */
    protected abstract void requestAd();

    /** The row view that shows ads. */
    protected abstract View createAdView(ViewGroup parent);

    /** Puts ad {@code ad} into the row view made by createAdView. */
    protected abstract void bindAdView(View adRow, Object ad);

    protected void releaseAd(Object ad) {
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (wrappedAdapter != null) {
            try {
                wrappedAdapter.unregisterAdapterDataObserver(forward);
            } catch (IllegalStateException ignored) {
            }
        }
        wrappedAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(forward);
        }
        notifyDataSetChanged();
    }

    /** Starts fetching ads once; called when the wrapper is built or started. */
    public void start() {
        if (!adsRequested && !destroyed && limit() > 0) {
            adsRequested = true;
            requestAd();
        }
    }

    /** A loaded ad: shown in the next free slot; another is fetched while slots remain. */
    protected void onAdFetched(Object ad) {
        if (destroyed) {
            releaseAd(ad);
            return;
        }
        fetchedAds.add(ad);
        notifyDataSetChanged();
        if (fetchedAds.size() < limit()) {
            requestAd();
        }
    }

    /** A failed load (no fill): nothing changes and no further ad is asked for. */
    protected void onAdFailed() {
    }

    public int getFetchedAdsCount() {
        return fetchedAds.size();
    }

    public int getDataCount() {
        return wrappedAdapter == null ? 0 : wrappedAdapter.getItemCount();
    }

    /** Ads in the list now. */
    public int getShownAdsCount() {
        return AdPositions.shown(first(), between(), limit(), fetchedAds.size(), getDataCount());
    }

    public int toOriginalPosition(int position) {
        return AdPositions.toOriginal(first(), between(), getShownAdsCount(), position);
    }

    @Override
    public int getItemCount() {
        return getDataCount() + getShownAdsCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (AdPositions.adIndexAt(first(), between(), getShownAdsCount(), position) >= 0) {
            return VIEW_TYPE_AD;
        }
        return wrappedAdapter.getItemViewType(toOriginalPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AD) {
            return new RecyclerView.ViewHolder(createAdView(parent)) {
            };
        }
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int adIndex = AdPositions.adIndexAt(first(), between(), getShownAdsCount(), position);
        if (adIndex >= 0) {
            bindAdView(holder.itemView, fetchedAds.get(adIndex));
            return;
        }
        wrappedAdapter.onBindViewHolder(holder, toOriginalPosition(position));
    }

    public void destroy() {
        destroyed = true;
        for (Object ad : fetchedAds) {
            releaseAd(ad);
        }
        fetchedAds.clear();
        if (wrappedAdapter != null) {
            try {
                wrappedAdapter.unregisterAdapterDataObserver(forward);
            } catch (IllegalStateException ignored) {
            }
        }
    }
}
