/*
 * A RecyclerView on a vertical staggered grid whose span count is the measured width divided by an
 * optional columnWidth attribute. It toggles an error view, an empty view and a recommended title
 * view from the adapter's item count, the loading flag and the visibility last passed to
 * setVisibility. Adapter swaps, data events via AdapterObserver, stopLoading, newly set companion
 * views and visibility requests each re-run the update methods. Those methods change the list's
 * own visibility through super.setVisibility, so currentVisibility keeps the caller's request.
 * updateRecommendedTitleView runs last on each path, so when a title view and an adapter are
 * present, the caller's request wins.
 */
package com.normebex.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class AutoFitStagGridRecyclerView extends RecyclerView {
    /**
     * -1 means the attribute was absent, and onMeasure then keeps the current span count.
     */
    public int columnWidth = -1;
    public View errorView;
    public View emptyView;
    public View recommendedTitleView;
    public StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * No method here sets this to true; stopLoading clears it, and while it is true the error view
     * shows and the empty view hides.
     */
    public boolean loading;
    public int currentVisibility;
    public final AdapterObserver adapterObserver = new AdapterObserver();

    public AutoFitStagGridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Exceptions during setup are swallowed, so staggeredGridLayoutManager may stay null; the
        // catch in onMeasure absorbs that.
        try {
            if (attrs != null) {
                int[] attrsArray = {
                        android.R.attr.columnWidth
                };
                TypedArray typedArray = context.obtainStyledAttributes(attrs, attrsArray);
                columnWidth = typedArray.getDimensionPixelSize(0, -1);
                typedArray.recycle();
            }
            // One vertical span to start with, replaced by the width-based count on the first
            // measure.
            staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, VERTICAL);
            setLayoutManager(staggeredGridLayoutManager);
        } catch (Exception ignored) {
        }
        currentVisibility = getVisibility();
    }

    public final void stopLoading() {
        loading = false;
        updateErrorView();
        updateEmptyView();
        updateRecommendedTitleView();
    }

    public final void updateEmptyView() {
        if (emptyView != null && getAdapter() != null) {
            boolean isItemCountZero = getAdapter().getItemCount() == 0;
            boolean showErrorView = errorView != null && loading;
            // Example: an empty adapter with no error view showing makes the empty view VISIBLE
            // and the list GONE.
            emptyView.setVisibility(isItemCountZero && !showErrorView
                    && currentVisibility == VISIBLE ? VISIBLE : GONE);
            super.setVisibility(isItemCountZero || showErrorView
                    || currentVisibility != VISIBLE ? GONE : VISIBLE);
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            if (columnWidth > 0) {
                int measuredWidth = getMeasuredWidth();
                // Example: 720 px of width and 250 px columns give 2 spans; anything narrower than
                // one column is held at 1.
                int spanCount = Math.max(1, measuredWidth / columnWidth);
                staggeredGridLayoutManager.setSpanCount(spanCount);
            }
        } catch (Exception ignored) {
        }
    }

    public final void updateErrorView() {
        if (errorView != null) {
            errorView.setVisibility(errorView != null && loading
                    && currentVisibility == VISIBLE ? VISIBLE : GONE);
        }
    }

    public final void updateRecommendedTitleView() {
        if (recommendedTitleView != null && getAdapter() != null) {
            boolean showRecommendedTitleView = getAdapter().getItemCount() > 0;
            recommendedTitleView.setVisibility(showRecommendedTitleView
                    && currentVisibility == VISIBLE ? VISIBLE : GONE);
            // Sets the list back to the requested visibility, overriding a GONE from
            // updateEmptyView in the same pass.
            super.setVisibility(currentVisibility == VISIBLE
                    ? VISIBLE : GONE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter loses the observer before the new one is installed, so only the current
        // adapter drives updates.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        updateEmptyView();
        updateRecommendedTitleView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    public void setErrorView(View errorView) {
        this.errorView = errorView;
        updateErrorView();
        updateEmptyView();
        updateRecommendedTitleView();
    }

    public void setRecommendedTitleView(View recommendedTitleView) {
        this.recommendedTitleView = recommendedTitleView;
        updateRecommendedTitleView();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        currentVisibility = visibility;
        updateErrorView();
        updateEmptyView();
        updateRecommendedTitleView();
    }

    /**
     * Handles full data changes, insertions and removals only; moves and in-place item changes
     * leave the companion views as they are.
     */
    private class AdapterObserver extends AdapterDataObserver {
        @Override
        public final void onChanged() {
            updateEmptyView();
            updateRecommendedTitleView();
        }

        @Override
        public final void onItemRangeInserted(int startIndex, int itemCount) {
            updateEmptyView();
            updateRecommendedTitleView();
        }

        @Override
        public final void onItemRangeRemoved(int startIndex, int itemCount) {
            updateEmptyView();
            updateRecommendedTitleView();
        }
    }
}
