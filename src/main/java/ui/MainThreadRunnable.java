/*
 * Delivers the looked-up post to the fragment on the main thread for kind 2. It reaches the
 * fragment through the task's weak reference and passes storedPost, null included, only while the
 * fragment is added and not being removed.
 */
package ui;

import app.home.ContentOpener;
import entity.StoredPostRecord;

/**
 * UI step of app.fragment.TaskRunnable kind 6: kind 2 hands the stored post (or null) to the
 * ContentOpener fragment, if it is still there.
 */
public final class MainThreadRunnable implements Runnable {
    public final ContentOpener.LoadTask task;
    public final int kind;
    public final StoredPostRecord storedPost;

    public MainThreadRunnable(ContentOpener.LoadTask task, int kind, StoredPostRecord storedPost) {
        this.task = task;
        this.kind = kind;
        this.storedPost = storedPost;
    }

    @Override
    public void run() {
        if (kind == 2) {
            // A weak reference, so a pending lookup does not keep a closed fragment alive.
            ContentOpener fragment = task.fragmentRef.get();
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                fragment.showStoredPost(storedPost);
            }
        }
    }
}
