/*
 * Every command goes to the owner's mainHandler through post, so it runs later on that handler's
 * thread, in posting order, and never inline in execute.
 */
package app.concurrent;

import java.util.concurrent.Executor;

/**
 * The main-thread executor of a MainThreadExecutor: posts each command to its main handler.
 */
public final class Reporter implements Executor {
    public final MainThreadExecutor owner;

    public Reporter(MainThreadExecutor owner) {
        this.owner = owner;
    }

    @Override
    public void execute(Runnable command) {
        owner.mainHandler.post(command);
    }
}
