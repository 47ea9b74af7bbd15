/*
 * Runs background work picked by kind; only kind 5, which casts target to AdController and calls
 * loadMore, is handled. Any other kind throws.
 */
package tasks;

import adcontrol.AdController;

/**
 * Work handed to a background executor; kind picks the action and the target's type.
 * Kind 5: the view model's next-page load (UiTaskRunner kind 7).
 */
public final class BackgroundTask implements Runnable {
    public final Object target;
    public final int kind;

    public BackgroundTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
                ((AdController) target).loadMore();
                return;
            default:
                throw new IllegalArgumentException("BackgroundTask kind " + kind);
        }
    }
}
