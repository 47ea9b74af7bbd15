package livedata;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

/** Observer chosen by {@code kind}. Kind 7: each value is set on the target MediatorLiveData (a source it was added with). */
public final class ValueForwarder implements Observer<Object> {
    public final Object target;
    public final int kind;

    public ValueForwarder(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onChanged(Object value) {
        switch (kind) {
            case 7:
                ((MediatorLiveData<Object>) target).setValue(value);
                break;
            default:
                break;
        }
    }
}
