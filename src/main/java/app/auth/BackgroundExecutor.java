/*
 * Each instance builds its own pool of four threads; tasks submitted while all four are busy wait
 * in the executor's queue.
 */
package app.auth;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's pool for work that must stay off the main thread: start-up work and database queries. */
public class BackgroundExecutor {
    public final ExecutorService executor = Executors.newFixedThreadPool(4);
}
