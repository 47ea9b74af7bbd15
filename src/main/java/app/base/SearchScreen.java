/*
 * Subclasses call watchSearch once the view exists; it adds the menu and two WorkManager tag
 * observers tied to the view lifecycle. enqueue starts a page under refreshTag or loadMoreTag.
 * Each observer reacts to the first WorkInfo of its tag: the first-page observer drives isLoading,
 * onSearchFinished and reloadResults, and the load-more observer drives loadMoreBar and
 * reloadResults. The query survives recreation through the saved state, and the optional webView
 * is destroyed together with the view.
 */
package app.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.normebex.app.R;

import java.util.List;

import app.util.PageWork;
import fragments.WebViewSearch;

/**
 * A search screen run by a search worker (ModuleSearchFragment, YoutubeSearchFragment): the query
 * (kept in the saved state under "search_query") runs the worker, its first page tagged
 * refreshTag() and later pages loadMoreTag(); the screen lists the stored hits when a page's work
 * finished.
 */
public abstract class SearchScreen extends BaseFragment implements MenuProvider {

    /** The query of the listed results. */
    public String query;
    /**
     * The base class only ever sets isLoading to true; clearing it, and setting the other flags,
     * is left to the subclass before showState reads them.
     */
    public boolean isLoading;
    public boolean noResultsFound;
    public boolean hasFailed;
    public RecyclerView recyclerView;
    /** The first page's progress. */
    public ProgressBar progressView;
    /** The next page's progress, where the screen has one. */
    public ProgressBar loadMoreBar;
    /** The hidden page of the screen's web search, where it has one (see WebViewSearch). */
    public WebView webView;

    public abstract Class<? extends ListenableWorker> searchWorker();

    /**
     * The two tags must differ, because each observer follows only the first WorkInfo of its own
     * tag.
     */
    public abstract String refreshTag();

    public abstract String loadMoreTag();

    /** The first page's work finished: notes how it went (hasFailed, noResultsFound). */
    public abstract void onSearchFinished(WorkInfo info);

    /** Reads the stored hits and lists them. */
    public abstract void reloadResults();

    /** Shows the list or the state the search is in. */
    public abstract void showState();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Keeps the field's current value when the key is missing.
            query = savedInstanceState.getString("search_query", query);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("search_query", query);
    }

    /** Builds the hidden web view in the container; each page it loads is read into the callback. */
    public void createWebView(FrameLayout container, ValueCallback<String> page) {
        webView = WebViewSearch.create(container);
        webView.setWebViewClient(new WebViewSearch.Client(page));
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Destroyed before super.onDestroyView and the field cleared, so a later view builds a
            // new WebView and nothing calls into the destroyed one.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    /** Puts the screen's menu in the host while resumed, and follows the search's work. */
    public void watchSearch() {
        // The menu shows only while resumed and is removed with the view lifecycle, so providers
        // do not pile up across view recreations.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        WorkManager workManager = WorkManager.getInstance(requireContext());
        // Both observers use getViewLifecycleOwner, which throws without a view, so watchSearch
        // must run between onCreateView and onDestroyView.
        workManager.getWorkInfosByTagLiveData(refreshTag()).observe(getViewLifecycleOwner(), this::onSearchWork);
        workManager.getWorkInfosByTagLiveData(loadMoreTag()).observe(getViewLifecycleOwner(), this::onLoadMoreWork);
    }

    /** The menu's search box showing the hint and the current query; null when the menu has none. */
    @Nullable
    public SearchView searchBox(Menu menu, int hint) {
        MenuItem item = menu.findItem(R.id.action_search_view);
        // Null when the menu has no search item or its action view is not an androidx SearchView.
        if (item == null || !(item.getActionView() instanceof SearchView)) {
            return null;
        }
        SearchView box = (SearchView) item.getActionView();
        box.setQueryHint(getString(hint));
        if (!TextUtils.isEmpty(query)) {
            // false puts the text back in the box without submitting it again.
            box.setQuery(query, false);
        }
        return box;
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        // Leaves every item unhandled, so the host or other providers handle the selection.
        return false;
    }

    /** Runs the worker for q: its first page, or the next one. */
    public void enqueue(Context context, String q, boolean isLoadMore) {
        // Load-more pages go under their own tag, so their progress shows in loadMoreBar and does
        // not reset the first page's state.
        PageWork.enqueue(context, searchWorker(), isLoadMore ? loadMoreTag() : refreshTag(), PageWork.searchInput(q, isLoadMore), isLoadMore);
    }

    public void onSearchWork(List<WorkInfo> infos) {
        // Without a query there is no search to follow, so updates arriving before a query is set
        // are ignored.
        if (infos == null || infos.isEmpty() || TextUtils.isEmpty(query)) {
            return;
        }
        WorkInfo info = infos.get(0);
        if (!info.getState().isFinished()) {
            isLoading = true;
            showState();
            return;
        }
        // Finished covers succeeded, failed and cancelled alike; onSearchFinished tells them apart
        // before the hits are read again.
        onSearchFinished(info);
        reloadResults();
    }

    public void onLoadMoreWork(List<WorkInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        // The bar shows while the work is not finished. When it finishes, the list is read again
        // without touching the first page's flags.
        boolean running = !infos.get(0).getState().isFinished();
        if (loadMoreBar != null) {
            loadMoreBar.setVisibility(running ? View.VISIBLE : View.GONE);
        }
        if (!running) {
            reloadResults();
        }
    }
}
