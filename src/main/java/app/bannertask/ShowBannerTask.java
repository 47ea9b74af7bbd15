/*
 * Holds a target object and a kind code. run() switches on the kind, casts the target to the type
 * that kind needs and calls its action.
 */
package app.bannertask;

import com.normebex.app.ui.activities.MyWebViewActivity;

/**
 * A task posted to the main thread; kind picks the action and the target's type.
 * Kind 1: the in-app web view restores its page and banners 50 ms after an interstitial closed
 * while the bottom progress bar was showing (app.ui.dialog.WebPrefChangeListener kind 0).
 */
public final class ShowBannerTask implements Runnable {
    public final Object target;
    public final int kind;

    public ShowBannerTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                // A target of another type throws ClassCastException here when the task runs.
                MyWebViewActivity activity = (MyWebViewActivity) target;
                activity.restoreAfterInterstitial(activity);
                return;
            }
            default:
                // Any other kind fails when the task runs, so a new kind needs its own case here.
                throw new IllegalArgumentException("ShowBannerTask kind " + kind);
        }
    }
}
