package concurrent;

import android.util.Log;

/**
 * Error reporting of a task executor: kind 9 of app.fragment.DispatchRunnable runs a task and
 * reports what it throws before rethrowing it. No app code constructs that kind.
 */
public final class TaskExecutor {
    private TaskExecutor() {}

    public interface ErrorHandler {
    }

    /** Logs each failure of a task under its tag. */
    public static class ErrorReporter implements ErrorHandler {
        public final String tag;

        public ErrorReporter(String tag) {
            this.tag = tag;
        }

        public void report(Exception e) {
            Log.e(tag, "task failed", e);
        }
    }
}
