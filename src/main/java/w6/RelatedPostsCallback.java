package w6;

import entity.PostRecord;

import androidx.paging.PagedList;

/**
 * Neither hook acts. onItemAtEndLoaded() only casts its argument.
 */
public final class RelatedPostsCallback extends PagedList.BoundaryCallback<PostRecord> {
    @Override
    public final void onZeroItemsLoaded() {

    }

    @Override
    public final void onItemAtEndLoaded(PostRecord obj) {
        PostRecord postItem = (PostRecord) obj;
    }
}
