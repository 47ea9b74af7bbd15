package futures;

import concurrent.BaseFuture;

/**
 * A future completed by a task's completer (library-side kind 9 of app.fragment.TaskRunnable,
 * which no app code constructs).
 */
public class TaskFuture extends BaseFuture {
    public Throwable failure;

    public interface Completer {
    }

    public static final class TaskCompleter implements Completer {
        public final TaskFuture outer;

        public TaskCompleter(TaskFuture outer) {
            this.outer = outer;
        }

        public void setException(Throwable e) {
            outer.failure = e;
            if (BaseFuture.atomicHelper.casValue(outer, null, e)) {
                BaseFuture.complete(outer);
            }
        }
    }
}
