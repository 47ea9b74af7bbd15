/*
 * Only kind 10 exists; any other kind throws IllegalArgumentException when the task runs, not when
 * it is built. Kind 10 casts target to MuvFragment and passes it pendingBundle as it stands at run
 * time, null included, to openPost.
 */
package app.callbacks;

import app.muv.MuvFragment;

/**
 * A task posted to the main thread; kind picks the action and the target's type.
 * Kind 10: the Muv list opens the post that waited for the interstitial to close
 * (app.home.FragmentPreferenceListener kind 1).
 */
public final class RunnableDispatcher implements Runnable {
    public final Object target;
    public final int kind;

    public RunnableDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 10: {
                MuvFragment fragment = (MuvFragment) target;
                fragment.openPost(fragment.pendingBundle);
                return;
            }
            default:
                throw new IllegalArgumentException("RunnableDispatcher kind " + kind);
        }
    }
}
