/*
 * A RecyclerView on a grid layout whose column count comes from the measured width divided by an
 * optional columnWidth attribute. It also drives the visibility of four companion views (error,
 * empty, load-more and recommended title) from the adapter's item count, the loading flag and the
 * visibility last requested through setVisibility. Each change re-runs the update methods: a new
 * adapter, adapter data events via AdapterObserver, start or stop of loading, a newly set
 * companion view, or a visibility request. The update methods change the list's own visibility
 * through super.setVisibility, so currentVisibility keeps the caller's request. Because several of
 * them write that visibility, the last one to run decides it.
 */
package com.normebex.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoFitGridRecyclerView extends RecyclerView {
	public View errorView;
	public View emptyView;
	public View loadMoreButtonView;
	public View recommendedTitleView;
	/**
	 * -1 means no column width was given; onMeasure then leaves the span count as it is.
	 */
	public int columnWidth = -1;
	public GridLayoutManager gridLayoutManager;
    /**
     * The error view is VISIBLE only while this is true, and while it is true the empty view stays
     * hidden.
     */
    public boolean loading;
    /**
     * The visibility last requested by a caller, as opposed to the list's actual visibility, which
     * the update methods change through super.
     */
    public int currentVisibility;
	public final AdapterObserver adapterObserver = new AdapterObserver();

	public AutoFitGridRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Any exception while reading the attribute or installing the layout manager is swallowed,
		// which can leave gridLayoutManager null; onMeasure's own catch absorbs that case.
		try {
			if (attrs != null) {
				int[] attrsArray = {
						android.R.attr.columnWidth
				};
				TypedArray typedArray = context.obtainStyledAttributes(attrs, attrsArray);
				// Returns the default -1 when the attribute is absent from the XML.
				columnWidth = typedArray.getDimensionPixelSize(0, -1);
				typedArray.recycle();
			}
			// Starts with one span; onMeasure recomputes the real count once the width is known.
			gridLayoutManager = new GridLayoutManager(context, 1);
			setLayoutManager(gridLayoutManager);
		} catch (Exception ignored) {
		}
        currentVisibility = getVisibility();
	}

    public final void stopLoading() {
        loading = false;
        updateErrorView();
        updateEmptyView();
        updateRecommendedTitleView();
        updateLoadMoreView();
    }

    public final void startLoading() {
        loading = true;
        updateErrorView();
        updateEmptyView();
        updateRecommendedTitleView();
        updateLoadMoreView();
    }

    public final void updateEmptyView() {
        if (emptyView != null && getAdapter() != null) {
            boolean isItemCountZero = getAdapter().getItemCount() == 0;
            // Example: no items and not loading shows the empty view and hides the list; one item
            // hides the empty view and shows the list if the caller asked for VISIBLE.
            boolean showErrorView = errorView != null && loading;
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

	@
	Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		try {
			if (columnWidth > 0) {
				int measuredWidth = getMeasuredWidth();
				// Example: a 1080 px width with a 300 px column gives 3 spans; a width below one
				// column gives 0, which is raised to 1.
				int spanCount = Math.max(1, measuredWidth / columnWidth);
				gridLayoutManager.setSpanCount(spanCount);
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

	public final void updateLoadMoreView() {
	    if (loadMoreButtonView != null && getAdapter() != null) {
            int mItemCount = getAdapter().getItemCount();
            // The range is inclusive: 10 to 30 items show the button, while 9 or 31 hide it.
            boolean showLoadMoreView = mItemCount >= 10 && mItemCount <= 30;
            loadMoreButtonView.setVisibility(showLoadMoreView
            		&& currentVisibility == VISIBLE ? VISIBLE : GONE);
            // Restores the list to the caller's requested visibility, which can undo a GONE set by
            // updateEmptyView earlier in the same pass.
            super.setVisibility(currentVisibility == VISIBLE
            		? VISIBLE : GONE);
        }
	}

	public final void updateRecommendedTitleView() {
	    if (recommendedTitleView != null && getAdapter() != null) {
            boolean showRecommendedTitleView = getAdapter().getItemCount() > 0;
            recommendedTitleView.setVisibility(showRecommendedTitleView
            		&& currentVisibility == VISIBLE ? VISIBLE : GONE);
            super.setVisibility(currentVisibility == VISIBLE
            		? VISIBLE : GONE);
        }
	}

    @Override
    public void setAdapter(Adapter adapter) {
        // Detaches the observer from the old adapter so it stops triggering updates after the
        // swap.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        updateEmptyView();
        updateRecommendedTitleView();
        updateLoadMoreView();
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
        updateLoadMoreView();
	}

	public void setLoadMoreButtonView(View loadMoreButtonView) {
	    this.loadMoreButtonView = loadMoreButtonView;
		updateLoadMoreView();
	}

	public void setRecommendedTitleView(View recommendedTitleView) {
	    this.recommendedTitleView = recommendedTitleView;
		updateRecommendedTitleView();
	}

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The request is recorded after super applies it, so the update methods that follow can
        // narrow it down to GONE.
        currentVisibility = visibility;
        updateErrorView();
        updateEmptyView();
        updateRecommendedTitleView();
        updateLoadMoreView();
    }

    /**
     * Re-runs the visibility updates when the adapter's whole data set changes or items are
     * inserted or removed; other change events do not trigger them.
     */
    private class AdapterObserver extends AdapterDataObserver {
		@Override
		public final void onChanged() {
            updateEmptyView();
            updateRecommendedTitleView();
            updateLoadMoreView();
		}

		@Override
		public final void onItemRangeInserted(int startIndex, int itemCount) {
            updateEmptyView();
            updateRecommendedTitleView();
            updateLoadMoreView();
		}

		@Override
		public final void onItemRangeRemoved(int startIndex, int itemCount) {
            updateEmptyView();
            updateRecommendedTitleView();
            updateLoadMoreView();
		}
	}
}
