/*
 * Supplies ResultDispatcher with the adapter to fill, read from the target after casting it to
 * RelatedMicFragment.
 */
package app.observers;

import app.adapter.PostRowAdapter;
import app.ads.RelatedMicFragment;
import app.dispatch.ResultDispatcher;

/** Observer chosen by {@code kind}. Kind 5: the Mic related list's paged posts go to its adapter. */
public final class PostListObserver extends ResultDispatcher {

    public PostListObserver(Object target, int kind) {
        super(target, kind);
    }

    @Override
    protected PostRowAdapter<?> adapter() {
        // A target of any other type fails here with a ClassCastException.
        return ((RelatedMicFragment) target).adapter;
    }
}
