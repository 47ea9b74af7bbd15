/*
 * Holds one lazily built pair of executors: a single background thread and a main-thread executor
 * that posts to a Handler on the main Looper.
 */
package common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's executors: one for background work and one that runs on the main thread. */
public final class AppExecutors {
    /**
     * Volatile so that a thread reading a non-null instance outside the lock also sees its final
     * fields set.
     */
    private static volatile AppExecutors instance;

    public final ExecutorService background;
    public final Executor mainThread;
    /** The same pool as {@link #background}, under the name the Mic list reads. */
    public final ExecutorService backgroundExecutor;

    /**
     * The public constructor takes any pair of executors; getInstance never returns an object
     * built this way.
     */
    public AppExecutors(ExecutorService background, Executor mainThread) {
        this.background = background;
        this.mainThread = mainThread;
        this.backgroundExecutor = background;
    }

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                // Checked again under the lock, so two threads that both saw null build only one
                // instance.
                if (instance == null) {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    // A single thread runs background tasks one at a time, in the order they were
                    // submitted.
                    instance = new AppExecutors(Executors.newSingleThreadExecutor(), handler::post);
                }
            }
        }
        return instance;
    }
}
