/*
 * A Runnable carrying everything needed for a feed search, so the search can be posted and run
 * later on another thread. Only kind 1 does anything.
 */
package dispatch;

import com.normebex.app.service.feed.FeedSearchWorker;

import entity.FeedEntity;
import repository.AppContainer;

/**
 * A feed search run later on another thread; kind says which: 1 searches the feed again with
 * {@link FeedSearchWorker#searchFeed} (after a 403).
 */
public final class SearchRetryTask implements Runnable {
    public final FeedSearchWorker worker;
    public final AppContainer container;
    public final FeedEntity feed;
    public final String query;
    public final int kind;

    public SearchRetryTask(FeedSearchWorker worker, AppContainer container, FeedEntity feed, String query, int kind) {
        this.worker = worker;
        this.container = container;
        this.feed = feed;
        this.query = query;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                worker.searchFeed(container, feed, query);
                break;
            // Any kind other than 1 returns without doing anything.
            default:
                break;
        }
    }
}
