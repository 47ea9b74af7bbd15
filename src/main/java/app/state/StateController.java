/*
 * Stores a single boolean under a shared static lock; notifyState overwrites it, so only the
 * latest value remains.
 */
package app.state;

/**
 * A yes/no state decided off the main thread and handed over on it (RefreshTask's kinds other
 * than the two tab screens): the last value handed over.
 */
public final class StateController {
    /** Guards value. */
    public static final Object LOCK = new Object();

    private boolean value;

    public void notifyState(boolean state) {
        synchronized (LOCK) {
            value = state;
        }
    }
}
