package u6;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

/**
 * An observer chosen by kind: 1 hands each value of a source on to the MediatorLiveData target
 * (MicPostsViewModel's paged posts).
 */
public final class LiveDataObserver implements Observer<Object> {
    public final Object target;
    public final int kind;

    public LiveDataObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onChanged(Object value) {
        switch (kind) {
            case 1:
                ((MediatorLiveData<Object>) target).setValue(value);
                break;
            default:
                break;
        }
    }
}
