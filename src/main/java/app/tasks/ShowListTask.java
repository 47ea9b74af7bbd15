/*
 * Runs a deferred action on a fragment, chosen by kind, after casting target to the type that kind
 * expects. The pending bundle is read from the fragment when the task runs, not when it was
 * posted.
 */
package app.tasks;

import app.home.MavRecentFragment;
import app.home.SearchFragment;
import fragments.MicPostFragment;

/**
 * A task posted to the main thread; kind picks the action and the target's type
 * (all posted by app.home.PrefChangeDispatcher).
 * Kind 6: the Mav recent list opens the post that waited for the interstitial to close.
 * Kind 8: the Mav search list does the same.
 * Kind 11: the Mic post detail rebuilds its banner or native ad once ads are no longer hidden.
 */
public final class ShowListTask implements Runnable {
    public final Object target;
    public final int kind;

    public ShowListTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6: {
                // Kind and target must be paired by whoever posts the task, because a target of
                // another type throws ClassCastException here.
                MavRecentFragment fragment = (MavRecentFragment) target;
                fragment.openPostPlayer(fragment.pendingBundle);
                return;
            }
            case 8: {
                SearchFragment fragment = (SearchFragment) target;
                fragment.openPost(fragment.pendingBundle);
                return;
            }
            case 11:
                ((MicPostFragment) target).loadBannerOrNative();
                return;
            default:
                // An unknown kind throws instead of doing nothing, so a wrong kind shows up at
                // once.
                throw new IllegalArgumentException("ShowListTask kind " + kind);
        }
    }
}
