/*
 * A Runnable that carries a target and a kind code; when it runs, the kind selects the cast
 * applied to the target and the method called on it.
 */
package app.adrefresh;

import fragments.NativeAdListFragment;

/**
 * A delayed ad reload; kind picks the target's type.
 * Kind 6: the post detail's native ad is loaded again once the ad delay has passed after ads
 * stopped being temporarily hidden (app.ui.dialog.PrefChangeListener2 kind 4).
 */
public final class RefreshAdTask implements Runnable {
    public final Object target;
    public final int kind;

    public RefreshAdTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 6 is handled; any other kind throws IllegalArgumentException when run, and a
        // kind 6 target that is not a NativeAdListFragment fails with a ClassCastException.
        switch (kind) {
            case 6:
                ((NativeAdListFragment) target).loadNativeAd();
                return;
            default:
                throw new IllegalArgumentException("RefreshAdTask kind " + kind);
        }
    }
}
