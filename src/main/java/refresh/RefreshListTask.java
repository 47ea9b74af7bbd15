/*
 * Runs a delayed, screen-specific reload chosen by kind. The target is cast to the screen type
 * that kind expects, so a mismatched pair throws ClassCastException. An unknown kind throws
 * IllegalArgumentException.
 */
package refresh;

import com.normebex.app.ui.activities.MyMainActivity;
import com.normebex.app.ui.activities.feed.EntrySearchActivity;

/**
 * A task posted for later; kind says what it does to its target:
 * 4: the main screen, once the interval between interstitials has passed since it came back,
 * loads the next interstitial (nothing when the screen is going away);
 * 5: the entry search screen, a while after it came back, loads its bottom banner again (nothing
 * when the screen is going away).
 */
public final class RefreshListTask implements Runnable {
    public final Object target;
    public final int kind;

    public RefreshListTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4: {
                MyMainActivity activity = (MyMainActivity) target;
                // The task may fire after the screen was closed; loading an ad into a dead
                // activity is skipped.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // The activity passes itself as the argument.
                activity.loadInterstitial(activity);
                break;
            }
            case 5: {
                EntrySearchActivity activity = (EntrySearchActivity) target;
                // Same guard as kind 4, for the search screen.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                activity.loadBottomBanner();
                break;
            }
            default:
                throw new IllegalArgumentException("RefreshListTask kind " + kind);
        }
    }
}
