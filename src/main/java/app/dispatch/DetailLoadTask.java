/*
 * Binds SavedStateTask to screen kind 3, so run reads the saved state only when this task is built
 * with kind 3.
 */
package app.dispatch;

/** The Muv ExoPlayer screen's SavedStateTask, built as {@code new DetailLoadTask(activity, 3, bundle)}. */
public final class DetailLoadTask extends SavedStateTask {
    public DetailLoadTask(Object target, int kind, Object argument) {
        super(target, kind, argument, 3);
    }
}
