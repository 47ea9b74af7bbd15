/*
 * Runs a delayed step chosen by kind. Kind 2 casts target to EntryDetailsActivity and reloads its
 * top banner only while it is neither destroyed nor finishing. Any other kind does nothing.
 */
package tasks;

import com.normebex.app.ui.activities.feed.EntryDetailsActivity;

/**
 * Runs a little after a screen came back, chosen by {@code kind}. Kind 2
 * ({@link EntryDetailsActivity}): reloads the top banner unless the screen is going away.
 */
public final class RestartRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public RestartRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                final EntryDetailsActivity activity = (EntryDetailsActivity) target;
                // The runnable can fire after the screen closed; a destroyed activity gets no
                // banner load.
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    activity.loadTopBanner();
                }
                break;
            }
            default:
                break;
        }
    }
}
