package w6;

import n5.MicSearchEntity;

import q3.f0_2;

public final class SearchResultsCallback extends f0_2.a_2 {
    /**
     * This holder supplies the query that each load-more request uses.
     */
    public final SearchViewModel searchModel;

    public SearchResultsCallback(SearchViewModel searchViewModel) {
        this.searchModel = searchViewModel;
    }

    @Override
    public final void b() {

    }

    /**
     * Each call queues another load-more for the holder's current query. If query was never set,
     * the request carries null.
     */
    @Override
    public final void a(Object obj) {
        MicSearchEntity containerEntity = (MicSearchEntity) obj;
        this.searchModel.enqueueSearchLoadMore(this.searchModel.query);
    }
}
