/*
 * Only fixes LiveDataSetter's third argument at 7; target and kind pass through unchanged.
 */
package livedata;

import app.dispatch.LiveDataSetter;

/** A LiveDataSetter of kind 7: each value is set on the target MediatorLiveData (a source it was added with). */
public final class ValueForwarder extends LiveDataSetter {
    public ValueForwarder(Object target, int kind) {
        super(target, kind, 7);
    }
}
