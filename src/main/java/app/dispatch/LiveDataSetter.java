package app.dispatch;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

/**
 * An observer chosen by kind: 5 hands each value of a source on to the MediatorLiveData target
 * (MicFeedViewModel's paged feed).
 */
public final class LiveDataSetter implements Observer<Object> {
    public final Object target;
    public final int kind;

    public LiveDataSetter(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onChanged(Object value) {
        switch (kind) {
            case 5:
                ((MediatorLiveData<Object>) target).setValue(value);
                break;
            default:
                break;
        }
    }
}
