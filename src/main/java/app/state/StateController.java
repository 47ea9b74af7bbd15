package app.state;

/**
 * A yes/no state decided off the main thread and handed over on it (RefreshTask's kinds other
 * than the two tab screens): the last value and whether one has arrived.
 */
public final class StateController {
    /** Guards value and hasValue. */
    public static final Object LOCK = new Object();

    private boolean value;
    private boolean hasValue;

    public void notifyState(boolean state) {
        synchronized (LOCK) {
            value = state;
            hasValue = true;
        }
    }

    public boolean hasState() {
        synchronized (LOCK) {
            return hasValue;
        }
    }

    public boolean getState() {
        synchronized (LOCK) {
            return value;
        }
    }
}
