/*
 * Retries a feed sync later, off the calling thread, chosen by kind. Only kind 1 does work: it
 * calls worker.syncFeed with the stored container and feed. Any other kind returns at once.
 */
package task;

import com.normebex.app.service.feed.FeedSyncWorker;

import entity.FeedEntity;
import repository.AppContainer;

/**
 * A feed sync run later on another thread; kind says which: 1 fetches the feed again with
 * {@link FeedSyncWorker#syncFeed} (after a 403 or a failed request).
 */
public final class SyncRetryTask implements Runnable {
    public final FeedSyncWorker worker;
    public final AppContainer container;
    public final FeedEntity feed;
    public final int kind;

    public SyncRetryTask(FeedSyncWorker worker, AppContainer container, FeedEntity feed, int kind) {
        this.worker = worker;
        this.container = container;
        this.feed = feed;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                // Every instance carries its own container and feed, so the retry syncs the same
                // feed as the first attempt.
                worker.syncFeed(container, feed);
                break;
            default:
                break;
        }
    }
}
