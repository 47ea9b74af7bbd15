/*
 * Holds one value behind get and set; volatile makes a set on one thread visible to a get on
 * another, and no one is notified of changes.
 */
package state;

/**
 * A value that can be read and replaced; holds the current app theme (see app.auth.AppTheme).
 */
public final class ObservableValue {
    private volatile Object value;

    public ObservableValue(Object value) {
        this.value = value;
    }

    public Object get() {
        return value;
    }

    public void set(Object value) {
        this.value = value;
    }
}
