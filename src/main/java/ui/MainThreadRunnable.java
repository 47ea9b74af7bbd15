package ui;

import app.home.ContentOpener;
import entity.StoredPostRecord;

/**
 * UI step of app.fragment.TaskRunnable kind 6: kind 2 hands the stored post (or null) to the
 * ContentOpener fragment, if it is still there.
 */
public final class MainThreadRunnable implements Runnable {
    public final Object task;
    public final int kind;
    public final Object storedPost;

    public MainThreadRunnable(Object task, int kind, Object storedPost) {
        this.task = task;
        this.kind = kind;
        this.storedPost = storedPost;
    }

    @Override
    public void run() {
        if (kind == 2) {
            ContentOpener fragment = ((ContentOpener.LoadTask) task).fragmentRef.get();
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                fragment.showStoredPost((StoredPostRecord) storedPost);
            }
        }
    }
}
