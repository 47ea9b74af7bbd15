/*
 * Sets the third LiveDataSetter argument to 1 and passes target and kind through.
 */
package u6;

import app.dispatch.LiveDataSetter;

/** A LiveDataSetter of kind 1: each value goes on to the MediatorLiveData target (MicPostsViewModel's paged posts). */
public final class LiveDataObserver extends LiveDataSetter {
    public LiveDataObserver(Object target, int kind) {
        super(target, kind, 1);
    }
}
