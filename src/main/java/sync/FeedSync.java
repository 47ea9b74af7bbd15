package sync;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.fragment.TaskRunnable;
import repository.AppContainer;

/** Copies a feed's posts to the saved posts in the background (app.fragment.TaskRunnable kind 8). */
public final class FeedSync {
    public final AppContainer appContainer;
    private final Executor executor = Executors.newSingleThreadExecutor();

    public FeedSync(AppContainer appContainer) {
        this.appContainer = appContainer;
    }

    public void saveFeedPosts(String feedKey) {
        executor.execute(new TaskRunnable(this, feedKey));
    }
}
