/*
 * Shows the saved state in the player on the main thread for kind 0, turning the looked-up row
 * into a yes/no; target must be a MavPlayerExoActivity.
 */
package ui;

import com.normebex.app.ui.activities.modules.mav.MavPlayerExoActivity;

/**
 * UI step of the Mav player's saved-post lookup (app.fragment.DispatchRunnable kind 5): kind 0 shows
 * whether the post is saved; storedPost is the stored row, null when the post is not saved.
 */
public final class UiRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object storedPost;

    public UiRunnable(Object target, int kind, Object storedPost) {
        this.target = target;
        this.kind = kind;
        this.storedPost = storedPost;
    }

    @Override
    public void run() {
        if (kind == 0) {
            MavPlayerExoActivity activity = (MavPlayerExoActivity) target;
            // A non-null row means saved.
            activity.showSavedState(storedPost != null);
        }
    }
}
