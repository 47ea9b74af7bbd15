package app.observers;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;

import app.ads.RelatedMicFragment;
import entity.PostRecord;

/** Observer chosen by {@code kind}. Kind 5: the Mic related list's paged posts go to its adapter. */
public final class PostListObserver implements Observer<Object> {
    public final Object target;
    public final int kind;

    public PostListObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onChanged(Object value) {
        switch (kind) {
            case 5: {
                RelatedMicFragment fragment = (RelatedMicFragment) target;
                if (fragment.adapter != null) fragment.adapter.submitList((PagedList<PostRecord>) value);
                break;
            }
            default:
                break;
        }
    }
}
