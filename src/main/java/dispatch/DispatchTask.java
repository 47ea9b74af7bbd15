package dispatch;

import android.os.Bundle;

import app.base.AppContext;
import app.base.PostStore;

/**
 * Background task of the Mic ExoPlayer screen, built as {@code new DispatchTask(activity, 6, bundle)} on every
 * create and every in-place open: looks the post up among the module's saved rows and shows its
 * saved state on the screen. Any other kind does nothing.
 */
public final class DispatchTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object argument;

    public DispatchTask(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void run() {
        if (kind != 6) return;
        final AppContext activity = (AppContext) target;
        final Bundle bundle = (Bundle) argument;
        try {
            final boolean saved = PostStore.isSaved(activity.getApplicationContext(), bundle);
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                activity.runOnUiThread(() -> activity.showSavedState(saved));
            }
        } catch (Exception ignored) {
            // An unreadable database leaves the screen showing "not saved".
        }
    }
}
