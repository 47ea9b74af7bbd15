/*
 * Runs one kind-selected action on its target when posted. Kind 7 reads the search list's
 * pendingBundle when the task runs, not when the task is created.
 */
package app.refresh;

import app.ads.SearchFragment;

/**
 * A task posted to the main thread; kind picks the action and the target's type.
 * Kind 7: the search list opens the post that waited for the interstitial to close
 * (app.ui.dialog.PrefChangeListener2 kind 3).
 */
public final class RefreshListTask implements Runnable {
    public final Object target;
    public final int kind;

    public RefreshListTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7: {
                SearchFragment fragment = (SearchFragment) target;
                fragment.openPost(fragment.pendingBundle);
                return;
            }
            default:
                // An unknown kind throws, so a task built with the wrong kind fails on the thread
                // running it instead of doing nothing.
                throw new IllegalArgumentException("RefreshListTask kind " + kind);
        }
    }
}
