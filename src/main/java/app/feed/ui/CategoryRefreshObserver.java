/*
 * Observes a category's feed-refresh work and draws its state through FeedRefreshObserver.show.
 * The same code path therefore renders both the category list and the whole-feed list.
 */
package app.feed.ui;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

/**
 * Follows the FeedSyncWorker runs of a category ("tag_cat_feeds_refresh_work"+catId), like
 * {@link FeedRefreshObserver}. {@code row} is the list's row (0: the list itself).
 */
public final class CategoryRefreshObserver implements Observer<List<WorkInfo>> {
    public final EntryListFragment fragment;
    public final int catId;
    public final int row;

    public CategoryRefreshObserver(EntryListFragment fragment, int catId, int row) {
        this.fragment = fragment;
        this.catId = catId;
        this.row = row;
    }

    @Override
    public void onChanged(List<WorkInfo> workInfos) {
        // The display logic lives only in FeedRefreshObserver.show; onChanged passes just the
        // fragment and the work list.
        FeedRefreshObserver.show(fragment, workInfos);
    }
}
