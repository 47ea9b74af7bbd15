/*
 * Lets RelatedPostsViewModel's list page without scheduling anything. New related rows come only
 * from that view model's explicit enqueue calls.
 */
package w6;

import entity.PostRecord;

import androidx.paging.PagedList;

/**
 * Neither hook acts.
 */
public final class RelatedPostsCallback extends PagedList.BoundaryCallback<PostRecord> {
    @Override
    public final void onZeroItemsLoaded() {

    }

    @Override
    public final void onItemAtEndLoaded(PostRecord itemAtEnd) {
    }
}
