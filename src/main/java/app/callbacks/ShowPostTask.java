/*
 * Only kind 8 exists; any other kind throws IllegalArgumentException when the task runs. Kind 8
 * casts target to MavListFragment and reads pendingBundle at run time, so a bundle cleared after
 * posting means no post opens.
 */
package app.callbacks;

import app.home.MavListFragment;

/**
 * A task posted to the main thread; kind picks the action and the target's type.
 * Kind 8: the Mav list opens the post that waited for the interstitial to close
 * (app.home.PrefChangeListener kind 0).
 */
public final class ShowPostTask implements Runnable {
    public final Object target;
    public final int kind;

    public ShowPostTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 8: {
                MavListFragment fragment = (MavListFragment) target;
                if (fragment.pendingBundle != null) fragment.openPost(fragment.pendingBundle);
                return;
            }
            default:
                throw new IllegalArgumentException("ShowPostTask kind " + kind);
        }
    }
}
