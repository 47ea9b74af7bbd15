package app.dispatch;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;

import app.ads.MicPostListFragment;
import entity.MicPostEntity;

/** Observer chosen by {@code kind}. Kind 5: a Mic list's paged posts go to its adapter. */
public final class ResultDispatcher implements Observer<Object> {
    public final Object target;
    public final int kind;

    public ResultDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onChanged(Object value) {
        switch (kind) {
            case 5: {
                MicPostListFragment fragment = (MicPostListFragment) target;
                if (fragment.adapter != null) fragment.adapter.submitList((PagedList<MicPostEntity>) value);
                break;
            }
            default:
                break;
        }
    }
}
