/*
 * Dispatches on kind and casts target to the matching fragment at run time; each case returns at
 * once, and a wrong kind throws.
 */
package app.tasks;

import app.ads.MicPostListFragment;
import app.home.RelatedPostsFragment;

/**
 * A task posted to the main thread; kind picks the action and the target's type
 * (both posted by app.home.PrefChangeDispatcher).
 * Kind 9: the related posts rebuild their banner or native ad once ads are no longer hidden.
 * Kind 11: the Mic post list opens the post that waited for the interstitial to close.
 */
public final class DeferredTask implements Runnable {
    public final Object target;
    public final int kind;

    public DeferredTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 9:
                ((RelatedPostsFragment) target).loadBannerOrNative();
                return;
            case 11: {
                MicPostListFragment fragment = (MicPostListFragment) target;
                // pendingArgs is read when the task runs, so the bundle stored last before then is
                // the one opened.
                fragment.openPost(fragment.pendingArgs);
                return;
            }
            default:
                // An unknown kind throws IllegalArgumentException on the thread running the task.
                throw new IllegalArgumentException("DeferredTask kind " + kind);
        }
    }
}
