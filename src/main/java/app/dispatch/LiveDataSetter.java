/*
 * Forwards each source value to a MediatorLiveData, but only when the constructed kind equals the
 * kind this class handles. The public constructor fixes that kind at 5; subclasses pass their own
 * through the protected one.
 */
package app.dispatch;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

/**
 * An observer chosen by kind: for its class's own kind (5 here: MicFeedViewModel's paged feed;
 * ValueForwarder 7, LiveDataObserver 1) it hands each value of a source on to the
 * MediatorLiveData target. Any other kind does nothing.
 */
public class LiveDataSetter implements Observer<Object> {
    public final Object target;
    public final int kind;
    /**
     * This is the one kind that onChanged acts on, compared against kind on every change.
     */
    private final int handled;

    public LiveDataSetter(Object target, int kind) {
        this(target, kind, 5);
    }

    protected LiveDataSetter(Object target, int kind, int handled) {
        this.target = target;
        this.kind = kind;
        this.handled = handled;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onChanged(Object value) {
        // When kind differs from handled, the value is dropped without a cast, so target may then
        // be of any type.
        if (kind == handled) {
            ((MediatorLiveData<Object>) target).setValue(value);
        }
    }
}
