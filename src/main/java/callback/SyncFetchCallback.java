/*
 * Hands the result of an asynchronous OkHttp feed request back to FeedSyncWorker. A received
 * answer, whatever its status, goes to syncResponse, and a transport failure goes to scheduleSync
 * with false. The fields carry the worker, container and feed onto OkHttp's callback thread.
 */
package callback;

import androidx.annotation.NonNull;

import com.normebex.app.service.feed.FeedSyncWorker;

import java.io.IOException;

import entity.FeedEntity;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import repository.AppContainer;

/** The answer to a queued feed fetch: handled like the worker's first feed. */
public class SyncFetchCallback implements Callback {
    private final FeedSyncWorker worker;
    private final AppContainer container;
    private final FeedEntity feed;

    public SyncFetchCallback(FeedSyncWorker worker, AppContainer container, FeedEntity feed) {
        this.worker = worker;
        this.container = container;
        this.feed = feed;
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // The response is passed on unread and unclosed, with its status unchecked here.
        worker.syncResponse(response, container, feed);
    }

    /** A network error fetches the feed again through jsoup, on this thread. */
    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        worker.scheduleSync(container, feed, false);
    }
}
