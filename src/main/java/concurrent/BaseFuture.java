package concurrent;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A future completed once by compare-and-set of its value (library-side kind 9 of
 * app.fragment.TaskRunnable, which no app code constructs).
 */
public class BaseFuture {
    public static final Object NULL_RESULT = new Object();
    public static final AtomicHelper atomicHelper = new AtomicHelper();

    public volatile Object value;

    public static final class AtomicHelper {
        private static final AtomicReferenceFieldUpdater<BaseFuture, Object> VALUE =
                AtomicReferenceFieldUpdater.newUpdater(BaseFuture.class, Object.class, "value");

        public boolean casValue(BaseFuture future, Object expect, Object update) {
            return VALUE.compareAndSet(future, expect, update);
        }
    }

    /** Wakes every thread waiting on the future. */
    public static void complete(BaseFuture future) {
        synchronized (future) {
            future.notifyAll();
        }
    }

    public boolean isDone() {
        return value != null;
    }
}
