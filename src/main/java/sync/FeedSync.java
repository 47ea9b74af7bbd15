/*
 * Carries an AppContainer to the task that reads it; it has no behavior of its own.
 */
package sync;

import repository.AppContainer;

/**
 * The holder app.fragment.TaskRunnable kind 8 (copying a feed's posts to the saved posts) reads
 * its AppContainer from. Nothing in the app builds one, so that kind never runs.
 */
public final class FeedSync {
    public final AppContainer appContainer;

    public FeedSync(AppContainer appContainer) {
        this.appContainer = appContainer;
    }
}
