/*
 * Keeps the list, its empty, error and loading views and a recommended-title view in step with the
 * adapter and with the visibility the caller asked for. Every change (a new adapter, a data change
 * reported through adapterObserver, setVisibility, setEmptyView, setErrorView, startLoading or
 * stopLoading) recomputes each attached view. The list's own visibility is set through super, so
 * the recomputation never overwrites currentVisibility, which holds the caller's request.
 */
package com.normebex.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView of every list screen that shows or hides the attached empty, error, loading and
 * title views to match the adapter state. As in {@link AutoFitGridRecyclerView}, {@code loading}
 * set means the last load failed: the error view shows in place of the list and the empty view.
 */
public class RecyclerEmptyErrorView extends RecyclerView {
    /**
     * Assigning these public fields directly applies nothing; only the setters and the update
     * methods change what shows.
     */
    public View errorView;
    public View emptyView;
    public View loadingView;
    public View recommendedTitleView;
    /** The last load failed (the error view shows); see the class comment. */
    public boolean loading;
    /** The visibility the caller asked for; the update methods set the list's own through super. */
    public int currentVisibility;
    public final AdapterObserver adapterObserver = new AdapterObserver();

    public RecyclerEmptyErrorView(Context context) {
        super(context);
        // Seeded from whatever the superclass constructor applied, such as a visibility read from
        // layout attributes, so a list declared hidden stays hidden.
        currentVisibility = getVisibility();
    }

    public RecyclerEmptyErrorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        currentVisibility = getVisibility();
    }

    public RecyclerEmptyErrorView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        currentVisibility = getVisibility();
    }

    private boolean isError() {
        // Without an error view a set flag counts for nothing, and the list and empty view follow
        // the item count alone.
        return errorView != null && loading;
    }

    private boolean isEmpty() {
        // A missing adapter counts as empty, the same as zero items.
        return getAdapter() == null || getAdapter().getItemCount() == 0;
    }

    /** Ends a load that succeeded: the error clears and the views follow the adapter. */
    public final void stopLoading() {
        // The flag is cleared before the updates because each of them reads it through isError.
        loading = false;
        updateLoadingView();
        updateErrorView();
        updateEmptyView();
        updateRecommendedTitleView();
    }

    /** Marks a failed load: the error view replaces the list and the empty view. */
    public final void startLoading() {
        loading = true;
        updateLoadingView();
        updateErrorView();
        updateEmptyView();
        updateRecommendedTitleView();
    }

    /** Same as stopLoading (the Mub post list's name). */
    public final void refreshState() {
        stopLoading();
    }

    /**
     * Outcomes when currentVisibility is VISIBLE: with items and no error, the list shows; with no
     * items and no error, the empty view shows and the list hides; with an error, both hide. Any
     * other requested visibility hides both.
     */
    public final void updateEmptyView() {
        // With no adapter yet nothing is touched, so the empty view keeps its layout visibility
        // until setAdapter runs.
        if (emptyView != null && getAdapter() != null) {
            boolean empty = isEmpty();
            boolean showError = isError();
            emptyView.setVisibility(empty && !showError && currentVisibility == VISIBLE ? VISIBLE : GONE);
            // Goes through super so currentVisibility keeps the caller's request; the overridden
            // setVisibility would store this computed value and run these updates again.
            super.setVisibility(empty || showError || currentVisibility != VISIBLE ? GONE : VISIBLE);
        }
    }

    public final void updateErrorView() {
        if (errorView != null) {
            errorView.setVisibility(isError() && currentVisibility == VISIBLE ? VISIBLE : GONE);
        }
    }

    /** A load ended, with or without an error: the loading view goes. */
    public final void updateLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }

    public final void updateRecommendedTitleView() {
        if (recommendedTitleView != null && getAdapter() != null) {
            recommendedTitleView.setVisibility(!isEmpty() && !isError()
                    && currentVisibility == VISIBLE ? VISIBLE : GONE);
        }
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // At this point getAdapter still returns the old adapter, which must stop notifying this
        // view before it is replaced.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        // The error state and the loading flag are left as they are; only the empty and title
        // views are recomputed for the new adapter.
        updateEmptyView();
        updateRecommendedTitleView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        if (emptyView == null) {
            // no empty state any more: the list shows as asked unless an error shows
            super.setVisibility(currentVisibility == VISIBLE && !isError() ? VISIBLE : GONE);
        }
        // updateEmptyView does nothing once emptyView is null, which is why the branch above sets
        // the list's visibility itself.
        updateEmptyView();
    }

    public void setErrorView(View errorView) {
        this.errorView = errorView;
        updateErrorView();
        updateEmptyView();
        updateRecommendedTitleView();
    }

    @Override
    public void setVisibility(int visibility) {
        // After the request is stored, updateEmptyView may override it for the list:
        // setVisibility(VISIBLE) on an empty adapter with an empty view ends with the list GONE
        // and the empty view shown.
        super.setVisibility(visibility);
        currentVisibility = visibility;
        updateErrorView();
        updateEmptyView();
        updateRecommendedTitleView();
    }

    /** New data ends a shown error and brings the list back. */
    private void onDataChanged() {
        // Only data that leaves items clears the error; a change that empties the list keeps a
        // shown error in place.
        if (!isEmpty()) {
            loading = false;
            updateErrorView();
            updateLoadingView();
        }
        updateEmptyView();
        updateRecommendedTitleView();
    }

    /**
     * Item-change and move notifications keep the base class's empty handlers, since they leave
     * the item count unchanged.
     */
    public class AdapterObserver extends AdapterDataObserver {
        @Override
        public final void onChanged() {
            onDataChanged();
        }

        @Override
        public final void onItemRangeInserted(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public final void onItemRangeRemoved(int positionStart, int itemCount) {
            onDataChanged();
        }
    }
}
