/*
 * Runs Mic searches. A submitted query resets the stored paging position, syncs the view model and
 * replaces any running search with a MicPostSearchWorker job tagged as the refresh work. Hits come
 * from a paged live list over the Mic search table, whose boundary callback asks for more as the
 * end nears; load-more results go to ResultDispatcher2 with code 5. The search field comes from
 * the activity menu in onPrepareMenu, and the query is kept in saved state so it reappears there
 * after recreation.
 */
package app.ads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.normebex.app.R;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.service.modules.mic.MicPostSearchWorker;
import com.normebex.app.ui.view.AutoFitStagGridRecyclerView;

import java.util.List;

import app.adapter.PostRowAdapter;
import app.auth.AdDisplay;
import app.auth.ConnectionChecker;
import app.auth.PrefsStore;
import app.dispatch.ResultDispatcher2;
import app.tasks.PostStore;
import entity.MicSearchEntity;
import fragments.PostPageFragment;
import logging.SearchLogger;
import w6.SearchResultsCallback;
import w6.SearchViewModel;

/**
 * The Mic search (MicPostListSearchActivity). A query of at least two characters clears the
 * previous hits and paging and runs MicPostSearchWorker; the hits are paged from the Mic search
 * table, the end of the list asks for the next page (MicPostScrollListener). No hits or a failed
 * search show their panel. A tap opens the post as the Mic list does.
 */
public class SearchFragment extends PostPageFragment implements MenuProvider {
    public SearchViewModel viewModel;
    /** The query of the current search; null before the first one. */
    public String searchArgs;
    public SwipeRefreshLayout swipeRefreshLayout;
    public AutoFitStagGridRecyclerView recyclerView;
    public View emptyView;
    public View errorView;
    public SearchView searchView;
    public Bundle pendingBundle;
    public Adapter adapter;

    /** The Mic search hits. */
    public static final class Adapter extends PostRowAdapter<MicSearchEntity> {
        /**
         * Rows are diffed by postId, and the listener receives every row tap.
         */
        public Adapter(Context context, RowClickListener listener) {
            super(context, PostRowAdapter.<MicSearchEntity>diff(p -> p.postId));
            rowClickListener = listener;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mic_post_search, container, false);
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout_mav);
        // Pull-to-refresh is off; the spinner only shows search progress, set in search and
        // cleared in onSearchWork.
        swipeRefreshLayout.setEnabled(false);
        recyclerView = root.findViewById(R.id.mic_search_list);
        loadMoreBar = root.findViewById(R.id.loadMoreBar);
        emptyView = root.findViewById(R.id.empty_view);
        errorView = root.findViewById(R.id.error_view);
        adapter = new Adapter(requireContext(), (position, menu) -> openAt(position));
        recyclerView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The query is restored before the view model is set up, so it carries over to
        // viewModel.query and later to the search field.
        if (savedInstanceState != null) searchArgs = savedInstanceState.getString("search_query");
        recyclerView.addOnScrollListener(new MicPostScrollListener(this));
        viewModel = new ViewModelProvider(this).get(SearchViewModel.class);
        // Stays null until the first search.
        viewModel.query = searchArgs;
        // Placeholders are on, pages hold 15 rows, and the next page is requested once the view is
        // within 10 rows of the loaded end.
        PagedList.Config config = new PagedList.Config.Builder().setEnablePlaceholders(true)
                .setPrefetchDistance(10).setPageSize(15).build();
        // The live list is built again each time the view is created and is observed with the
        // view's lifecycle; it loads on the view model's IO executor.
        new LivePagedListBuilder<>(((AppDatabase) viewModel.appContainer.database).micSearchDao().getAllPaged(), config)
                .setBoundaryCallback(new SearchResultsCallback(viewModel))
                .setFetchExecutor(viewModel.ioExecutor.executor)
                .build()
                .observe(getViewLifecycleOwner(), adapter::submitList);
        viewModel.workManager.getWorkInfosByTagLiveData("mic_post_search_refresh_work")
                .observe(getViewLifecycleOwner(), this::onSearchWork);
        viewModel.workManager.getWorkInfosByTagLiveData("mic_post_search_load_more_work")
                .observe(getViewLifecycleOwner(), new ResultDispatcher2(this, 5));
        // Tied to the view's lifecycle, so the menu provider is removed together with the view.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the last query, which may be null.
        outState.putString("search_query", searchArgs);
    }

    /** Starts a search; a query shorter than two characters is refused with a toast. */
    public boolean search(String query) {
        // For example, " ab " trims to "ab" and is accepted, while "a" or a null query is refused.
        query = query == null ? "" : query.trim();
        if (query.length() < 2) {
            Toast.makeText(requireContext(), getString(R.string.search_try_different_keywords), Toast.LENGTH_SHORT).show();
            return false;
        }
        searchArgs = query;
        viewModel.query = query;
        // Hides both panels so an earlier result state does not show while the new search runs.
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        // Resets both paging positions, the next page token and the page number, so the search
        // starts from its first page.
        PrefsStore.setBloggerMicNextPageTokenSearch(requireContext(), "");
        PrefsStore.setWpMicPageNumberSearch(requireContext(), 1);
        viewModel.syncSearchData();
        Data input = new Data.Builder().putString("search_query", query).putBoolean("is_load_more", false).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MicPostSearchWorker.class)
                .setInputData(input).addTag("mic_post_search_refresh_work").build();
        // REPLACE under the unique name cancels any search still running, so only the latest
        // query's work reports to onSearchWork.
        viewModel.workManager.beginUniqueWork("name_mic_post_search_refresh_work", ExistingWorkPolicy.REPLACE, request).enqueue();
        swipeRefreshLayout.setRefreshing(true);
        SearchLogger.log(requireContext(), query);
        return true;
    }

    public void onSearchWork(List<WorkInfo> infos) {
        if (infos == null || infos.isEmpty() || !isAdded()) return;
        WorkInfo info = infos.get(0);
        // Only finished work changes the UI; the spinner keeps turning until then.
        if (!info.getState().isFinished()) return;
        swipeRefreshLayout.setRefreshing(false);
        boolean noResults = info.getOutputData().getBoolean("no_results_found", false);
        boolean failed = info.getState() == WorkInfo.State.FAILED || info.getOutputData().getBoolean("is_has_failed", false);
        // When hits are already showing, neither panel appears, even if the work reported no
        // results or a failure.
        if (adapter.getItemCount() > 0) return;
        // no_results_found is checked first, so a run that set both flags shows the empty panel.
        if (noResults) {
            emptyView.setVisibility(View.VISIBLE);
        } else if (failed) {
            TextView message = errorView.findViewById(R.id.error_msg);
            message.setText(getString(ConnectionChecker.isConnected(requireContext())
                    ? R.string.error : R.string.error_msg_not_network_connection));
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public final void openAt(int position) {
        MicSearchEntity post = adapter.getPost(position);
        if (post == null) return;
        // The bundle is built from the hit's id, url, categories and tags and opened through
        // openPost, which also clears any pending bundle.
        openPost(post.toBundle(post.postId, post.url, post.categories, post.tags));
    }

    /** Opens a post bundle and clears the pending one. */
    public void openPost(Bundle post) {
        pendingBundle = null;
        PostStore.open(this, "MIC", post);
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater inflater) {}

    @Override
    public void onPrepareMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_search_view);
        if (item == null) return;
        // The item is expanded every time the menu is prepared, so the search field stays open.
        item.expandActionView();
        searchView = (SearchView) item.getActionView();
        if (searchView == null) return;
        // The hint joins the search and Mic titles with an em dash.
        searchView.setQueryHint(getString(R.string.search) + " \u2014 " + getString(R.string.title_mic));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The result of search is ignored; focus is cleared either way, and returning true
                // tells the view the submit was handled.
                search(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing; only a submit starts a search.
                return false;
            }
        });
        // Puts the last query back into the field without submitting it again.
        if (!TextUtils.isEmpty(searchArgs)) searchView.setQuery(searchArgs, false);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // No item is handled here, so selections pass on to other handlers.
        return false;
    }

    /** Binds a loaded native ad into its list row. */
    public static void bindNativeAd(SearchFragment fragment, NativeAdView view, NativeAd ad) {
        AdDisplay.populateNativeAdView(ad, view);
    }
}
