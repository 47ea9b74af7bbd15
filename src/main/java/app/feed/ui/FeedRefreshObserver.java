/*
 * onChanged forwards each WorkInfo list of a feed's refresh work to the static show, which mirrors
 * the first run's state on the fragment: the swipe spinner follows whether it is unfinished, and a
 * finished state is reported to the view model.
 */
package app.feed.ui;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

/**
 * Follows the FeedSyncWorker runs of one feed ("tag_feed_refresh_work"+feedId): the pull-to-refresh
 * spinner shows while one runs; a finished run asks the view model whether the list failed.
 */
public final class FeedRefreshObserver implements Observer<List<WorkInfo>> {
    public final EntryListFragment fragment;
    public final int feedId;

    public FeedRefreshObserver(EntryListFragment fragment, int feedId) {
        this.fragment = fragment;
        this.feedId = feedId;
    }

    @Override
    public void onChanged(List<WorkInfo> workInfos) {
        show(fragment, workInfos);
    }

    static void show(EntryListFragment fragment, List<WorkInfo> workInfos) {
        // An empty list or a detached fragment leaves the spinner and the view model untouched.
        if (workInfos == null || workInfos.isEmpty() || !fragment.isAdded()) {
            return;
        }
        WorkInfo.State state = workInfos.get(0).getState();
        if (fragment.swipeRefresh != null) {
            fragment.swipeRefresh.setRefreshing(!state.isFinished());
        }
        if (state.isFinished() && fragment.viewModel != null) {
            // Only FAILED counts as a failure; SUCCEEDED and CANCELLED both pass false.
            fragment.viewModel.checkRefresh(state == WorkInfo.State.FAILED);
        }
    }
}
