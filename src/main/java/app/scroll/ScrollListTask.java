/*
 * Runs one kind-selected action on its target when posted. Kind 10 reads the Muv list's
 * pendingPostBundle when the task runs, so the bundle stored last before then is the one opened.
 */
package app.scroll;

import app.muv.ui.MuvRecentPostsFragment;

/**
 * A task posted to the main thread; kind picks the action and the target's type.
 * Kind 10: the Muv recent list opens the post that waited for the interstitial to close
 * (app.ui.dialog.PrefChangeListener2's default kind).
 */
public final class ScrollListTask implements Runnable {
    public final Object target;
    public final int kind;

    public ScrollListTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 10: {
                MuvRecentPostsFragment fragment = (MuvRecentPostsFragment) target;
                fragment.openPost(fragment.pendingPostBundle);
                return;
            }
            default:
                // Unknown kinds throw IllegalArgumentException instead of being ignored.
                throw new IllegalArgumentException("ScrollListTask kind " + kind);
        }
    }
}
