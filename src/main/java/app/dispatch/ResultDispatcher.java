/*
 * Submits a paged list to the adapter that adapter() returns, but only for kind 5. The protected
 * adapter() is where a subclass points it at another fragment's list.
 */
package app.dispatch;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;

import app.adapter.PostRowAdapter;
import app.ads.MicPostListFragment;

/** Observer chosen by {@code kind}. Kind 5: a Mic list's paged posts go to its adapter (see PostListObserver). */
public class ResultDispatcher implements Observer<Object> {
    public final Object target;
    public final int kind;

    public ResultDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /** The target's list adapter: here MicPostListFragment's. */
    protected PostRowAdapter<?> adapter() {
        // Subclasses override this hook; here target must be a MicPostListFragment.
        return ((MicPostListFragment) target).adapter;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onChanged(Object value) {
        // Other kinds return before adapter() runs, so target is not cast for them.
        if (kind != 5) return;
        PostRowAdapter adapter = adapter();
        // A missing adapter drops the page list.
        if (adapter != null) adapter.submitList((PagedList) value);
    }
}
