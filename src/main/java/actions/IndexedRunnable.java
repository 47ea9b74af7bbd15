/*
 * Runs one delayed action picked by kind, casting the stored target to the type that kind expects.
 */
package actions;

import app.ui.dialog.AdBannerActivity;

/**
 * A delayed screen action; kind picks the action and the target's type.
 * Kind 6: AdBannerActivity hides its ads again once the ad reload delay has passed (posted by
 * app.ui.dialog.PrefChangeListener kind 0 while ads are temporarily hidden).
 */
public final class IndexedRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public IndexedRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6:
                ((AdBannerActivity) target).hideAds();
                return;
            default:
                // A kind with no case fails with an exception instead of doing nothing, so a
                // runnable posted with an unknown kind shows up when it runs.
                throw new IllegalArgumentException("IndexedRunnable kind " + kind);
        }
    }
}
