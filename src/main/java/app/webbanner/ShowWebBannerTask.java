/*
 * Holds a target and a kind as a Runnable that can be posted with a delay, where run() casts the
 * target to the type the kind names. Only kind 1, the web view activity, is handled.
 */
package app.webbanner;

import com.normebex.app.ui.activities.MyWebViewActivity;

/**
 * A delayed banner task; kind picks the action and the target's type.
 * Kind 1: the in-app web view drops its bottom banner after ads were temporarily hidden
 * (app.ui.dialog.WebPrefChangeListener kind 0; delayed by the ad delay when a FAN ad is shown).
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
            case 1:
                ((MyWebViewActivity) target).destroyBottomBanner();
                return;
            default:
                // Any kind other than 1 throws IllegalArgumentException.
                throw new IllegalArgumentException("ShowWebBannerTask kind " + kind);
        }
    }
}
