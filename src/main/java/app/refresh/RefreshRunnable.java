/*
 * Sets the swipe layout's spinner from the view model's isRefreshRunning() each time the task
 * runs.
 */
package app.refresh;

import app.home.MavListFragment;

/**
 * Runs shortly after MavListFragment resumes (kind 5): the pull-to-refresh spinner keeps turning
 * only while the category's refresh work is still unfinished (the view model follows that work).
 */
public final class RefreshRunnable implements Runnable {
    public final MavListFragment fragment;
    public final int kind;

    public RefreshRunnable(MavListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        // A posted task can run after the view is gone or before the view model is set, so any
        // missing piece skips the update.
        if (!fragment.isAdded() || fragment.swipeRefreshLayout == null || fragment.viewModel == null) {
            return;
        }
        fragment.swipeRefreshLayout.setRefreshing(fragment.viewModel.isRefreshRunning());
    }
}
