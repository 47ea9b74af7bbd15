/*
 * Runs main-thread work picked by kind; kind 12 opens the post list's pending post. Any other kind
 * throws, and target must be a PostListFragment.
 */
package tasks;

import app.ads.PostListFragment;

/**
 * A task posted to the main thread; kind picks the action and the target's type.
 * Kind 12: the post list opens the post that waited for the interstitial to close
 * (app.ui.dialog.PrefChangeListener's default kind).
 */
public final class IndexedTask implements Runnable {
    public final Object target;
    public final int kind;

    public IndexedTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 12: {
                PostListFragment fragment = (PostListFragment) target;
                // pendingBundle is read when the task runs, not when it was posted, so the latest
                // pending post is opened.
                fragment.openPost(fragment.pendingBundle);
                return;
            }
            default:
                throw new IllegalArgumentException("IndexedTask kind " + kind);
        }
    }
}
