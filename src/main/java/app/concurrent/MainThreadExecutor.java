/*
 * Adapts an ExecutorService to WorkManager's TaskExecutor interface. Work passed to execute or
 * taken from getSerialTaskExecutor runs one task at a time through a SerialExecutorImpl that wraps
 * the given service. getMainThreadExecutor hands out the Reporter built around this instance.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import androidx.work.impl.utils.SerialExecutorImpl;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public final class MainThreadExecutor implements TaskExecutor {
    public final Handler mainHandler;  // Handler para postar na thread principal
    public final SerialExecutorImpl executor;
    public final Reporter reporter;

    public MainThreadExecutor(ExecutorService executor) {
        // Bound to the main looper, so anything posted through it runs on the UI thread whichever
        // thread builds this object.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.reporter = new Reporter(this);
        this.executor = new SerialExecutorImpl(executor);
    }

    /**
     * Goes through the serial wrapper, so commands queued here and those sent to
     * getSerialTaskExecutor share one ordering.
     */
    public final void execute(Runnable command) {
        this.executor.execute(command);
    }

    @Override
    public Executor getMainThreadExecutor() {
        return this.reporter;
    }

    @Override
    public SerialExecutorImpl getSerialTaskExecutor() {
        return this.executor;
    }
}
