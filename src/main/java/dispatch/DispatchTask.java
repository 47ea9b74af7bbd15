/*
 * A SavedStateTask that always passes 6 as its last constructor argument.
 */
package dispatch;

import app.dispatch.SavedStateTask;

/** The Mic ExoPlayer screen's SavedStateTask, built as {@code new DispatchTask(activity, 6, bundle)}. */
public final class DispatchTask extends SavedStateTask {
    public DispatchTask(Object target, int kind, Object argument) {
        super(target, kind, argument, 6);
    }
}
