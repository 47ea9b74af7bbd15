/*
 * Boundary callback for the search list. An empty table does nothing, and reaching the last loaded
 * row asks the SearchViewModel for the next page, using whatever query it currently holds.
 */
package w6;

import entity.MicSearchEntity;

import androidx.paging.PagedList;

public final class SearchResultsCallback extends PagedList.BoundaryCallback<MicSearchEntity> {
    public final SearchViewModel searchModel;

    public SearchResultsCallback(SearchViewModel searchViewModel) {
        this.searchModel = searchViewModel;
    }

    @Override
    public final void onZeroItemsLoaded() {

    }

    @Override
    public final void onItemAtEndLoaded(MicSearchEntity obj) {
        MicSearchEntity containerEntity = (MicSearchEntity) obj;
        this.searchModel.enqueueSearchLoadMore(this.searchModel.query);
    }
}
