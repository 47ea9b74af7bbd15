/*
 * Sets SavedStateTask's last argument to 4 and passes the other three through.
 */
package tasks;

import app.dispatch.SavedStateTask;

/** The Mub ExoPlayer screen's SavedStateTask, built as {@code new LoadPlayerTask(activity, 4, bundle)}. */
public final class LoadPlayerTask extends SavedStateTask {
    public LoadPlayerTask(Object target, int kind, Object argument) {
        super(target, kind, argument, 4);
    }
}
