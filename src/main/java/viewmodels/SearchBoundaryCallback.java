/*
 * A paging boundary callback for the Mub hits. Reaching the last loaded hit calls loadMore, which
 * ignores short queries and any request made while one is pending.
 */
package viewmodels;

import androidx.annotation.NonNull;
import androidx.paging.PagedList;

import entities.ContentEntry;

/** The end of the Mub hits asks for the next page of the current query. */
public final class SearchBoundaryCallback extends PagedList.BoundaryCallback<ContentEntry> {
    public final MubPostSearchViewModel viewModel;

    public SearchBoundaryCallback(MubPostSearchViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onItemAtEndLoaded(@NonNull ContentEntry itemAtEnd) {
        viewModel.loadMore();
    }
}
