/*
 * Holds a target and a kind as a Runnable for the main thread, where run() casts the target to the
 * type the kind names. Only kind 5, the Mav list fragment, is handled.
 */
package app.web;

import app.home.MavListFragment;

/**
 * A task posted to the main thread; kind picks the action and the target's type.
 * Kind 5: the Mav list opens the post that waited for the interstitial to close
 * (app.home.FragmentPrefListener kind 1).
 */
public final class ShowWebBannerTask implements Runnable {
    public final Object target;
    public final int kind;

    public ShowWebBannerTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5: {
                // A target that is not a MavListFragment fails here with ClassCastException.
                MavListFragment fragment = (MavListFragment) target;
                // With no post waiting, the task does nothing.
                if (fragment.pendingBundle != null) fragment.openPost(fragment.pendingBundle);
                return;
            }
            default:
                // Any kind other than 5 throws, so a mismatched kind fails loudly.
                throw new IllegalArgumentException("ShowWebBannerTask kind " + kind);
        }
    }
}
