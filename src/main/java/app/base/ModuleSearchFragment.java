/*
 * Runs a module's post search through a background worker and lists the hits the worker stores.
 * search clears the old hits and queues the first page, and reaching the end of the list queues
 * the next page. reloadResults rereads storage and hands the hits to the adapter. The flags
 * isLoading, noResultsFound and hasFailed, together with the query, decide which single view
 * showState makes visible.
 */
package app.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;

import app.adapter.PostBundleAdapter;
import app.util.IntentFactory;
import app.util.PageWork;

import com.normebex.app.R;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import base.BaseListActivity;
import common.AppExecutors;

/**
 * A module search screen: the query from the host's search view runs the module's search worker
 * (first page under "&lt;module&gt;_post_search_refresh_work", later pages under
 * "&lt;module&gt;_post_search_load_more_work"), the hits stored by the worker are listed, the end of the
 * list asks for the next page while online, and a tap opens the post in its screen. The screen
 * shows the empty state when nothing was found and the error state when the search failed.
 */
public abstract class ModuleSearchFragment extends SearchScreen implements PostBundleAdapter.OnPostClickListener {

    public static final int INITIAL_OFFSET = 0;

    public View emptyView;
    public View errorView;
    public TextView messageView;
    public PostBundleAdapter adapter;
    /** The text in the search box when it last gained or lost focus. */
    public String queryText = "";
    /** The action bar's search box (set when the menu is created). */
    public SearchView searchView;
    public boolean interstitialFailed;
    /** The post waiting for an interstitial to close before it opens. */
    public Bundle pendingBundle;

    /** The app's background executor (clearing and reading the stored hits). */
    private final ExecutorService executor = AppExecutors.getInstance().background;
    /** "mav" or "muv": names the work. */
    private final String module;
    private final Class<? extends ListenableWorker> worker;

    protected ModuleSearchFragment(String module, Class<? extends ListenableWorker> worker) {
        this.module = module;
        this.worker = worker;
        // query starts empty rather than null, so the isEmpty checks and showState treat a fresh
        // screen as not yet searched.
        query = "";
    }

    /** "MAV" or "MUV": routes the hits to the module's screens. */
    public String moduleKey() {
        return module.toUpperCase(Locale.ROOT);
    }

    /** Follows the search box's focus (set with the menu). */
    public abstract View.OnFocusChangeListener focusListener();

    @Override
    public Class<? extends ListenableWorker> searchWorker() {
        return worker;
    }

    /** Forgets the previous search: its stored hits and its page token / page number. */
    public abstract void clearSearch(Context context);

    /** The stored hits as post bundles (called off the main thread). */
    public abstract List<Bundle> loadResults(Context context);

    @Override
    public String refreshTag() {
        return module + "_post_search_refresh_work";
    }

    @Override
    public String loadMoreTag() {
        return module + "_post_search_load_more_work";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_module_post_search, container, false);
        recyclerView = view.findViewById(R.id.search_list);
        progressView = view.findViewById(R.id.progress_bar);
        loadMoreBar = view.findViewById(R.id.loadMoreBar);
        emptyView = view.findViewById(R.id.empty_view);
        errorView = view.findViewById(R.id.error_view);
        messageView = view.findViewById(R.id.search_message);
        Button retry = view.findViewById(R.id.retry_btn);
        // Retry reruns the last query, and search ignores it while that query is still blank.
        retry.setOnClickListener(v -> search(query));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new PostBundleAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        // Fires on every scroll step while the list sits at its bottom, and loadMore's isLoading
        // check keeps that from queueing the next page more than once.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (!rv.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        watchSearch();
        showState();
        // When a query is kept from before, as when the view is recreated while the fragment
        // survives, the stored hits are reread instead of searching again.
        if (!TextUtils.isEmpty(query)) {
            reloadResults();
        }
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        searchView = searchBox(menu, R.string.search);
        if (searchView == null) {
            return;
        }
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new QuerySubmit(this::search, null));
        searchView.setOnQueryTextFocusChangeListener(focusListener());
    }

    /** Starts a new search for {@code text}; a blank query does nothing. */
    public void search(String text) {
        // Also drops calls while the fragment is detached, since requireContext below would throw.
        if (text == null || text.trim().isEmpty() || !isAdded()) {
            return;
        }
        query = text.trim();
        // Resetting the flags and emptying the adapter first makes showState show only the
        // progress view for the new search.
        noResultsFound = false;
        hasFailed = false;
        isLoading = true;
        adapter.submit(null);
        showState();
        if (getActivity() instanceof BaseListActivity) {
            ((BaseListActivity) getActivity()).notifySearchStarted();
        }
        final Context app = requireContext().getApplicationContext();
        final String q = query;
        // Clearing and queueing run in order on the background executor, so the old hits are gone
        // before the worker is queued for the new query.
        executor.execute(() -> {
            clearSearch(app);
            enqueue(app, q, false);
        });
    }

    /** Asks for the next page of the current search while online and not already loading. */
    public void loadMore() {
        // An empty list means the first page has not arrived or found nothing, so there is no next
        // page to ask for.
        if (isLoading || TextUtils.isEmpty(query) || adapter == null || adapter.getItemCount() == 0 || !isAdded()) {
            return;
        }
        // When offline nothing is queued and isLoading stays false, so a later scroll to the
        // bottom tries again.
        if (!PageWork.onlineOrToast(requireContext())) {
            return;
        }
        isLoading = true;
        enqueue(requireContext().getApplicationContext(), query, true);
    }

    @Override
    public void onSearchFinished(WorkInfo info) {
        Data out = info.getOutputData();
        // Example: a FAILED result with only no_results_found=true gives noResultsFound true, and
        // with is_has_failed absent its default is false, so the empty state shows. A FAILED
        // result with neither key defaults to failed and shows the error state.
        noResultsFound = out.getBoolean("no_results_found", false);
        // The workers fail with "no_results_found" alone when the source answered with nothing:
        // that is the empty state, not an error.
        hasFailed = info.getState() == WorkInfo.State.FAILED && out.getBoolean("is_has_failed", !noResultsFound);
        if (hasFailed) {
            onSearchFailed();
        }
    }

    /** The search failed: showState then shows the error state with its retry button. */
    public void onSearchFailed() {
        hasFailed = true;
    }

    @Override
    public void reloadResults() {
        if (!isAdded()) {
            return;
        }
        final Context app = requireContext().getApplicationContext();
        // The stored hits are read off the main thread, then posted to the list so that the
        // adapter and the views change on the main thread.
        executor.execute(() -> {
            final List<Bundle> results = loadResults(app);
            if (recyclerView != null) {
                recyclerView.post(() -> {
                    // The fragment may have been detached while the read ran, and in that case the
                    // results are dropped.
                    if (!isAdded() || adapter == null) {
                        return;
                    }
                    // isLoading is cleared only when stored hits are shown, and that is what lets
                    // the scroll listener ask for the next page again.
                    isLoading = false;
                    adapter.submit(results);
                    showState();
                });
            }
        });
    }

    /** Progress while the first page loads; then the list, the empty or the error state. */
    @Override
    public void showState() {
        if (recyclerView == null) {
            return;
        }
        boolean hasItems = adapter != null && adapter.getItemCount() > 0;
        boolean searched = !TextUtils.isEmpty(query);
        // Example: loading with an empty list shows only the progress view, while loading more
        // with hits already listed keeps the list visible and the progress view hidden.
        progressView.setVisibility(isLoading && !hasItems ? View.VISIBLE : View.GONE);
        errorView.setVisibility(!isLoading && !hasItems && hasFailed ? View.VISIBLE : View.GONE);
        // Before any search the query is empty, so neither the empty view nor the error view
        // appears and all four views stay hidden.
        emptyView.setVisibility(!isLoading && !hasItems && !hasFailed && searched ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        if (messageView != null) {
            // One message view serves both states, and its text follows hasFailed whether or not
            // it is shown.
            messageView.setText(hasFailed ? R.string.error : R.string.search_no_results);
        }
    }

    @Override
    public void onPostClick(Bundle post) {
        openPost(post);
    }

    /** Opens the post in the screen its format and player choose. */
    public void openPost(Bundle post) {
        if (post == null || !isAdded()) {
            return;
        }
        pendingBundle = null;
        // IntentFactory picks the target screen from the post and the upper-case module key.
        openActivity(IntentFactory.create("i_bundle", post), IntentFactory.screenFor(post, moduleKey()), post);
    }
}
