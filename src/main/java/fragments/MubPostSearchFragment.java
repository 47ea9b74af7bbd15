/*
 * Runs a search over Mub posts and shows the hits in a paged grid. A query submitted in the
 * toolbar SearchView is sent to WorkManager as unique work, and a paged LiveData list built over
 * the database's search table feeds the adapter. onSearchWork, onWebSearchWork and onLoadMoreWork
 * take the WorkInfo lists for the three work tags. They set the hasNoResults and hasError flags,
 * can chain a web-source search and then a WebView page load, and end in showEmptyState. runSearch
 * uses searchViewModel, so it only works after onViewCreated has created it. A tap on a hit packs
 * the entry into a Bundle, and openPost picks a player or detail activity from that Bundle.
 */
package fragments;

import activities.BaseActivity;
import base.BaseListActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.modules.mub.ModuleMub;
import com.normebex.app.model.modules.web.Source;
import com.normebex.app.model.modules.web.WebSearch;
import com.normebex.app.model.streaming.StreamData;
import com.normebex.app.service.modules.mub.MubPostSearchWorker;
import com.normebex.app.service.modules.mub.MubPostSearchWebWorker;
import com.normebex.app.ui.activities.modules.ModuleWebViewActivity;
import com.normebex.app.ui.activities.modules.PostDetailActivity;
import com.normebex.app.ui.activities.modules.mub.MubPlayerExoActivity;
import com.normebex.app.ui.activities.modules.mub.MubPlayerWebActivity;
import com.normebex.app.ui.activities.modules.mub.MubPlayerYoutubeWebActivity;
import com.normebex.app.ui.view.AutoFitGridRecyclerView;
import com.google.gson.Gson;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import intents.IntentFactory;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import listeners.ViewClickListener;

import livedata.ValueForwarder;

import androidx.work.WorkManager;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;

import observers.LoadMoreWorkObserver;
import observers.PostsObserver;
import observers.WebSearchWorkObserver;

import app.auth.ActivityHelper;
import app.auth.ConnectionChecker;
import app.auth.PrefsStore;
import utils.RemoteConfig;

import viewmodels.SearchBoundaryCallback;

import watchers.SearchWorkObserver;

public class MubPostSearchFragment extends base.BaseFragment implements
        adapters.SearchResultsAdapter.Listener, MenuProvider {

    public static final int DEFAULT_SEARCH_POSITION = 0;
    public viewmodels.MubPostSearchViewModel searchViewModel;
    public String searchQuery;
    public adapters.SearchResultsAdapter resultsAdapter;
    /**
     * When true, the next accepted query clears it and calls notifySearchStarted, which casts the
     * host activity to BaseListActivity.
     */
    public boolean refreshPending;
    public AutoFitGridRecyclerView resultsList;
    public ProgressBar progressBar;
    public FrameLayout webViewContainer;
    public WebView webView;
    /** Reads the pages the web view loads into the Mub search table. */
    public WebViewSearch webSearch;
    public SearchView searchView;
    public ProgressBar loadingBar, loadMoreBar;
    public View notFoundView;
    /**
     * Set by onSearchWork and onWebSearchWork and read by showEmptyState, where hasNoResults wins
     * if both are true.
     */
    public boolean hasNoResults, hasError;
    /**
     * Holds the Bundle of the hit being opened: onResultClick sets it and openPost clears it after
     * launching.
     */
    public Bundle pendingBundle = null;
    /**
     * Registered in onResume and unregistered in onDestroyView through PrefsStore.
     */
    public final callbacks.AdLifecycleCallback connectivityListener = new callbacks.AdLifecycleCallback(this, 3);

    /**
     * Queries that are empty or one character long are ignored, so "a" does nothing while "ab"
     * starts a search. Callers pass a trimmed query, so "  ab " also passes.
     */
    public static void runSearch(MubPostSearchFragment fragment, String query) {
        if (!TextUtils.isEmpty(query) && query.length() > 1) {
            fragment.searchQuery = query;
            // Resets both paging cursors, an empty next-page token and page number 1, so the
            // refresh worker starts again from the first page.
            PrefsStore.setBloggerMubNextPageTokenSearch(fragment.requireContext(), "");
            PrefsStore.setWpMubPageNumberSearch(fragment.requireContext(), 1);
            fragment.notFoundView.setVisibility(View.GONE);
            // Clears the view model's previous search state before the new query is stored on it.
            fragment.searchViewModel.reset();
            viewmodels.MubPostSearchViewModel searchViewModel = fragment.searchViewModel;
            searchViewModel.searchQuery = query;
            Context context = searchViewModel.getApplication().getApplicationContext();
            // is_load_more false marks this request as a first-page refresh, not a next-page
            // fetch.
            Data inputData = new Data.Builder().putString("search_query", query).putBoolean("is_load_more", false).build();

            OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(MubPostSearchWorker.class);
            requestBuilder.setInputData(inputData);
            // The tag is what onViewCreated observes to drive the loading bar and the result
            // flags.
            OneTimeWorkRequest request = requestBuilder.addTag("mub_post_search_refresh_work").build();

            WorkManager workManager = WorkManager.getInstance(context);

            // REPLACE under one unique name cancels a refresh that is still pending or running for
            // an earlier query, so only the newest query's work finishes.
            workManager.beginUniqueWork("name_mub_post_search_refresh_work", ExistingWorkPolicy.REPLACE, request)
                    .enqueue();

            logging.SearchLogger.log(fragment.requireContext(), query);

            // Notifies the host only once per pending request, because the flag is cleared first.
            if (fragment.refreshPending) {
                fragment.refreshPending = false;
                ((BaseListActivity) fragment.requireActivity()).notifySearchStarted();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mub_post_search, container, false);
        resultsList = rootView.findViewById(R.id.rvMubList);
        progressBar = rootView.findViewById(R.id.progress_bar);
        loadingBar = rootView.findViewById(R.id.progress);
        loadMoreBar = rootView.findViewById(R.id.loadMoreBar);

        notFoundView = rootView.findViewById(R.id.result_not_found);
        Button retrySearchButton = notFoundView.findViewById(R.id.retrySearchButton);
        // The retry button sits inside the not-found panel, which showEmptyState shows only for
        // the error case.
        retrySearchButton.setOnClickListener(new ViewClickListener(this, 4));

        resultsAdapter = new adapters.SearchResultsAdapter(requireContext(), this);
        resultsAdapter.initialize();
        // Reads pages for the MUB module using the repository, with the web search config taken
        // from the mub_web_search_json key. When a read reports nothing found, the empty or error
        // panel is shown.
        webSearch = new WebViewSearch(requireContext(), "mub_web_search_json", "MUB",
                ((MyApplication) requireContext().getApplicationContext()).getRepository(), found -> {
                    if (!found) showEmptyState();
                });

        // Any failure while setting up the WebView is swallowed, leaving webView null.
        // onWebSearchWork and onDetach both check for null before using it.
        try {
            webViewContainer = rootView.findViewById(R.id.webViewContainer);
            webView = WebViewSearch.create(webViewContainer);
            // The two clients differ only in which shouldOverrideUrlLoading overload they
            // implement: the request-based one or the older String-based one.
            webView.setWebViewClient(ActivityHelper.supportsRequestOverride()
                    ? new SearchWebViewClient(this)
                    : new LegacySearchWebViewClient(this)
            );

        } catch (Exception ignored) {}
        return rootView;
    }

    @Override
    public final void onPrepareMenu(Menu menu) {
        // Runs each time the menu is prepared, so the search view is expanded and wired again
        // every time.
        MenuItem searchItem = menu.findItem(R.id.action_search_view);
        if (searchItem != null) {
            searchItem.expandActionView();
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Returning false vetoes the collapse, so closing the search field leaves the
                    // screen through back navigation instead of showing a collapsed toolbar.
                    requireActivity().onBackPressed();
                    return false;
                }
            });

            searchView = (SearchView) searchItem.getActionView();
            if (searchView != null) {
                String searchLabel = getString(R.string.search), title = getString(R.string.title_mub);
                // The hint joins the two strings with an em dash. For example, "Search" and "Mub"
                // give "Search — Mub".
                String queryHint = String.format("%s \u2014 %s", searchLabel, title);
                searchView.setQueryHint(queryHint);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) { return false;
                    }
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Search failures are printed, not rethrown, so the focus is still cleared
                        // and the keyboard hidden.
                        try {
                            runSearch(MubPostSearchFragment.this, query.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int position = DEFAULT_SEARCH_POSITION;
                        SearchView view = MubPostSearchFragment.this.searchView;
                        if (view != null) {
                            view.clearFocus();
                        }
                        // Returning true tells the SearchView that the submit was handled.
                        return true;
                    }
                });
                searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
                // After a restore, the saved query is put back in the field. Passing false sets
                // the text without submitting it, so no new work is enqueued.
                if (!TextUtils.isEmpty(searchQuery)) {
                    if (searchView != null) {
                        searchView.setQuery(searchQuery, false);
                        if (searchView != null) {
                            searchView.clearFocus();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onCreateMenu(Menu menu, MenuInflater menuInflater) {
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public final void onMenuClosed(Menu menu) {
    }

    @Override
    public final void onDestroy() {
        // Clears the view model's search state when the fragment itself is destroyed, not just its
        // view.
        searchViewModel.reset();
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        PrefsStore.unregisterPrefsListener(requireContext(), connectivityListener);
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        try {
            // Teardown order: the WebView is detached from its container first, then pointed at
            // about:blank and paused, and destroyed last. Nulling the field makes later web-search
            // results fall back to showEmptyState.
            if (webViewContainer != null && webView != null) {
                webViewContainer.removeAllViews();
                webView.clearHistory();
                webView.clearCache(true);
                webView.loadUrl("about:blank");
                webView.onPause();
                webView.removeAllViews();
                webView.destroyDrawingCache();
                webView.destroy();
                webView = null;
            }
        } catch (Exception ignored) {}
        super.onDetach();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Hides a load-more bar that may still be showing; onLoadMoreWork shows it again when the
        // next-page work is still unfinished.
        if (loadMoreBar != null) {
            loadMoreBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        PrefsStore.registerPrefsListener(requireContext(), connectivityListener);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Stores the query and the layout manager's scroll state under the keys that
        // onViewStateRestored reads back.
        outState.putString("search_query", searchQuery);
        if (resultsList != null && resultsList.getLayoutManager() != null) {
            Parcelable listState = resultsList.getLayoutManager().onSaveInstanceState();
            outState.putParcelable("parcelable.recycler.layout", listState);
        }
    }

    @Override
    public final void onViewCreated(View rootView, Bundle savedInstanceState) {
        adapters.SearchResultsAdapter postsAdapter = resultsAdapter;
        resultsList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        resultsList.setVerticalScrollBarEnabled(true);
        resultsList.setAdapter(postsAdapter);
        resultsList.addOnScrollListener(new SearchScrollListener(this));

        // Scoping the view model to this fragment keeps it, and its posts LiveData, across
        // configuration changes.
        searchViewModel = new ViewModelProvider(this).get(viewmodels.MubPostSearchViewModel.class);
        Context context = searchViewModel.getApplication().getApplicationContext();
        ModuleMub moduleMub = app.auth.BundleConverter.getModuleMub(context);
        // Page size is the module's postPerPage with a floor of 15. A missing module gives 15, a
        // value of 10 becomes 15, and 24 stays 24.
        int postPerPage = moduleMub == null ? 15 : moduleMub.postPerPage; // At least 15 per page
        postPerPage = postPerPage < 15 ? 15 : postPerPage;
        PagedList.Config.Builder configBuilder = new PagedList.Config.Builder();
        // With placeholders enabled, the adapter can hold positions for rows that are not loaded
        // yet, so getPost may have no entry for a tapped position.
        configBuilder.setEnablePlaceholders(true);
        // Pages are loaded once the user scrolls within 10 items of the loaded edge.
        configBuilder.setPrefetchDistance(10);
        configBuilder.setPageSize(postPerPage);

        // Paged search results read from the database
        DataSource.Factory<Integer, entities.ContentEntry> dataSourceFactory = ((AppDatabase) searchViewModel.repository.database).postDao().getSearchPosts();
        PagedList.Config config = configBuilder.build();
        Executor fetchExecutor = searchViewModel.ioExecutor.executor;
        // The paging library calls the boundary callback when the database list is empty or its
        // last item is loaded, and the callback holds the view model.
        SearchBoundaryCallback boundaryCallback = new SearchBoundaryCallback(searchViewModel);
        // Database pages are fetched on the view model's IO executor rather than the main thread.
        LiveData<PagedList<entities.ContentEntry>> livePagedList = new LivePagedListBuilder<>(dataSourceFactory, config)
                .setBoundaryCallback(boundaryCallback).setFetchExecutor(fetchExecutor).build();
        MediatorLiveData<PagedList<entities.ContentEntry>> posts = searchViewModel.posts;
        // The view model's MediatorLiveData forwards each new PagedList from this builder, and the
        // fragment observes that mediator below.
        posts.addSource(livePagedList, new ValueForwarder(posts, 7));

        searchViewModel.posts.observe(getViewLifecycleOwner(), new PostsObserver(this, 5));

        WorkManager workManager = searchViewModel.workManager;
        // Deletes WorkManager's records of finished work, so completed jobs from earlier searches
        // drop out of the tag queries below.
        workManager.pruneWork();
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed even
        // if the fragment remains.
        workManager.getWorkInfosByTagLiveData("mub_post_search_refresh_work").observe(getViewLifecycleOwner(), new SearchWorkObserver(this, 8));

        workManager.pruneWork();
        workManager.getWorkInfosByTagLiveData("mub_web_search_refresh_work")
                .observe(getViewLifecycleOwner(), new WebSearchWorkObserver(this, 3));

        // Next-page requests run under their own tag, so the load-more bar follows them apart from
        // the first-page loading bar.
        workManager.getWorkInfosByTagLiveData("mub_post_search_load_more_work")
                .observe(getViewLifecycleOwner(), new LoadMoreWorkObserver(this, 8));

        // Tying the menu provider to the view lifecycle removes it when the view is destroyed, so
        // a recreated view does not add a second one.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // A saved state without a query restores an empty string, which the search view skips.
            searchQuery = savedInstanceState.getString("search_query", "");
            if (resultsList != null && resultsList.getLayoutManager() != null) {
                Parcelable listState = savedInstanceState.getParcelable("parcelable.recycler.layout");
                resultsList.getLayoutManager().onRestoreInstanceState(listState);
            }
        }
    }

    /**
     * Always hides the page progress bar. When the adapter already has items it shows no panel, so
     * earlier hits stay visible when a later step reports nothing.
     */
    public final void showEmptyState() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (resultsAdapter != null && resultsAdapter.getItemCount() > 0) {
            return;
        }

        // With neither flag set, nothing is shown, so an unfinished or cancelled search leaves the
        // list area as it is.
        if (hasNoResults || hasError) {
            notFoundView.setVisibility(View.VISIBLE);
            TextView message1 = notFoundView.findViewById(R.id.msg_1);
            TextView message2 = notFoundView.findViewById(R.id.msg_2);
            Button retryButton = notFoundView.findViewById(R.id.retrySearchButton);

            // No results gets a hint to change keywords and no retry button. An error gets the
            // retry button, plus a network message when offline or a general error message
            // otherwise.
            if (hasNoResults) {
                message1.setText(getString(R.string.search_no_results));
                message2.setText(getString(R.string.search_try_different_keywords));
                message2.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
            } else {
                // INVISIBLE rather than GONE keeps the second message's space in the panel layout.
                message2.setVisibility(View.INVISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                if (!ConnectionChecker.isConnected(requireContext())) {
                    message1.setText(getString(R.string.error_msg_not_network_connection));
                } else {
                    message1.setText(getString(R.string.error));
                }
            }
        }
    }

    /**
     * Chooses the target from the bundle's format and player, matched case-insensitively. A video
     * with player "WEB" opens MubPlayerWebActivity, "WEB_FS" opens ModuleWebViewActivity and "YT"
     * opens MubPlayerYoutubeWebActivity. Any other or missing player opens MubPlayerExoActivity,
     * and a non-video format opens PostDetailActivity.
     */
    public final void openPost(Bundle postData) {
        Intent intent = IntentFactory.create("i_bundle", postData);
        intent.putExtra("is_go_home", isGoHome);
        String format = postData.getString("format");
        if (format.equalsIgnoreCase("video")) {
            // A missing player key reads as "", which falls through to the ExoPlayer activity.
            String modulePlayer = postData.getString("m_module_player", "");
            if ("WEB".equalsIgnoreCase(modulePlayer)) {
                launchActivity(intent,
                        MubPlayerWebActivity.class, postData);
            } else if ("WEB_FS".equalsIgnoreCase(modulePlayer)) {
                launchActivity(intent,
                        ModuleWebViewActivity.class, postData);
            } else if ("YT".equalsIgnoreCase(modulePlayer)) {
                launchActivity(intent,
                        MubPlayerYoutubeWebActivity.class, postData);
            } else {
                launchActivity(intent,
                        MubPlayerExoActivity.class, postData);
            }
        } else {
            launchActivity(intent, PostDetailActivity.class, postData);
        }
        pendingBundle = null;
    }

    /**
     * Copies every displayed field of the entry into a flat Bundle. openPost reads format and
     * m_module_player from it, and the launched activity gets the whole Bundle.
     */
    public static Bundle buildPostBundle(entities.ContentEntry item) {
        Bundle postData = new Bundle();
        postData.putString("post_id", item.postId);
        postData.putString("title", item.title);
        postData.putString("m_module", item.module);
        postData.putString("m_module_player", item.modulePlayer);
        postData.putString("duration", item.duration);
        // The date is stored both as display text and as milliseconds.
        postData.putString("date", item.date); postData.putLong("date_millis", item.dateMillis);
        postData.putString("content", item.content);
        postData.putString("format", item.format);
        postData.putString("poster", item.poster);
        postData.putString("thumb", item.thumb);
        postData.putString("thumbFull", item.thumbFull);
        postData.putString("stream_data", item.streamData);
        postData.putString("b_url", item.url);
        postData.putString("b_categories", item.categories);
        postData.putString("b_tags", item.tags); postData.putString("badge1", item.badge1);
        postData.putString("badge2", item.badge2); postData.putString("badge3", item.badge3);
        return postData;
    }

    // Answers requests to disallowed URLs with an empty response
    public static WebResourceResponse interceptBlockedRequest(MubPostSearchFragment fragment, WebResourceRequest request) {
        return WebViewSearch.blocked(request);
    }

    /**
     * Holds the fragment weakly so a WebView that outlives the fragment does not keep it in
     * memory. Each callback acts only while the fragment is still added and not being removed.
     */
    public static final class LegacySearchWebViewClient extends WebViewClient {
        public final WeakReference<MubPostSearchFragment> fragmentRef;

        public LegacySearchWebViewClient(MubPostSearchFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            MubPostSearchFragment fragment = fragmentRef.get();
            // Shows the page progress bar while a page loads; extractPageHtml hides it again.
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                if (fragment.progressBar != null) {
                    fragment.progressBar.setVisibility(View.VISIBLE);
                }
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
            MubPostSearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                boolean removing = fragment.isRemoving();
            }
            super.onLoadResource(view, url);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            MubPostSearchFragment fragment = fragmentRef.get();
            // A page that finishes after the fragment has gone is not read, so no results are
            // written for a fragment that is no longer on screen.
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                MubPostSearchFragment.extractPageHtml(fragment, view, url);
            }
            super.onPageFinished(view, url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            MubPostSearchFragment fragment = fragmentRef.get();
            // Returning false lets the WebView follow the navigation itself instead of handing the
            // URL to another app.
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                return false;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            MubPostSearchFragment fragment = fragmentRef.get();
            // Request filtering applies only while the fragment is attached. Otherwise the default
            // null response lets the WebView load the request normally.
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                return MubPostSearchFragment.interceptBlockedRequest(fragment, request);
            }
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Same behaviour as LegacySearchWebViewClient, but it receives navigations through the
     * request-based shouldOverrideUrlLoading overload.
     */
    public static final class SearchWebViewClient extends WebViewClient {

        public final WeakReference<MubPostSearchFragment> fragmentRef;

        public SearchWebViewClient(MubPostSearchFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            MubPostSearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                if (fragment.progressBar != null) {
                    fragment.progressBar.setVisibility(View.VISIBLE);
                }
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
            MubPostSearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                boolean removing = fragment.isRemoving();
            }
            super.onLoadResource(view, url);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            MubPostSearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                MubPostSearchFragment.extractPageHtml(fragment, view, url);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            MubPostSearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                String urlString = request.getUrl().toString();
                return false;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            MubPostSearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                return MubPostSearchFragment.interceptBlockedRequest(fragment, request);
            }
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Called from both WebView clients once a page has finished loading and the fragment is still
     * attached. It hides the progress bar first, then hands the WebView and its URL to
     * WebViewSearch.read with a PageHtmlCallback bound to this fragment.
     */
    public static void extractPageHtml(MubPostSearchFragment fragment,
                                       WebView view, String url) {
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }

        WebViewSearch.read(view, url,
                new PageHtmlCallback(fragment, 0));
    }

    /** A tap on a hit opens it (and records it as a recent Mub post). */
    @Override
    public final void onResultClick(int position) {
        // Returns without action when the adapter has no entry at that position, for example a
        // placeholder row.
        entities.ContentEntry item = resultsAdapter.getPost(position);
        if (item == null) return;
        pendingBundle = buildPostBundle(item);
        // The bundle is recorded under the MUB module before the activity is launched, so the
        // record exists even if the launch fails.
        app.tasks.PostStore.remember(requireContext(), "MUB", pendingBundle);
        openPost(pendingBundle);
    }

    /** The toolbar signal scrolls the hits to the top. */
    public final void onPrefChanged(String key) {
        // Only the toolbar-click key triggers the jump, and only while the fragment is resumed, so
        // a hidden or paused screen does not scroll.
        if ("pref_toolbar_clicked".equals(key) && resultsList != null && isResumed()) {
            resultsList.scrollToPosition(0);
        }
    }

    /**
     * The module's search finished: its flags set the empty and error panel; then, when web search
     * is on ("is_search_mub_web"), the web sources are searched for the same query.
     */
    public final void onSearchWork(List<WorkInfo> infos) {
        // Only the first WorkInfo under the tag is used. Empty lists and calls after the fragment
        // is detached are ignored.
        if (infos == null || infos.isEmpty() || !isAdded()) return;
        WorkInfo info = infos.get(0);
        // ENQUEUED, RUNNING and BLOCKED work keeps the loading bar showing. SUCCEEDED, FAILED and
        // CANCELLED work continues below.
        if (!info.getState().isFinished()) {
            if (loadingBar != null) loadingBar.setVisibility(View.VISIBLE);
            return;
        }
        if (loadingBar != null) loadingBar.setVisibility(View.GONE);
        // A cancelled job, such as one replaced by a newer query, has empty output data, so both
        // flags come out false unless its state is FAILED.
        hasNoResults = info.getOutputData().getBoolean("no_results_found", false);
        hasError = info.getState() == WorkInfo.State.FAILED
                || info.getOutputData().getBoolean("is_has_failed", false);
        // The web search follows only when the remote flag is on and a query exists. Otherwise the
        // module's own flags decide the panel straight away.
        if (FirebaseRemoteConfig.getInstance().getBoolean("is_search_mub_web")
                && !TextUtils.isEmpty(searchQuery)) {
            Data input = new Data.Builder().putString("search_query", searchQuery).build();
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(
                    MubPostSearchWebWorker.class)
                    .setInputData(input).addTag("mub_web_search_refresh_work").build();
            // Uses the same REPLACE policy as the first search, so a newer query's web search
            // supersedes an older one.
            searchViewModel.workManager.beginUniqueWork("name_mub_web_search_refresh_work",
                    ExistingWorkPolicy.REPLACE, request).enqueue();
        } else {
            showEmptyState();
        }
    }

    /**
     * The web sources were searched: a source marked for WebView search is then loaded in the
     * hidden WebView, whose page HTML is scraped (PageHtmlCallback); otherwise the panel is updated.
     */
    public final void onWebSearchWork(List<WorkInfo> infos) {
        if (infos == null || infos.isEmpty() || !isAdded()) return;
        WorkInfo info = infos.get(0);
        // Unfinished web work changes nothing. A success clears both flags so the following steps
        // start from a clean state, while a failure or cancellation keeps the flags set by the
        // module search.
        if (!info.getState().isFinished()) return;
        if (info.getState() == WorkInfo.State.SUCCEEDED) {
            hasNoResults = false;
            hasError = false;
        }
        Source source = null;
        try {
            // A missing or malformed JSON config is swallowed and leaves the source null.
            source = WebViewSearch.webViewSource(FirebaseRemoteConfig.getInstance()
                    .getString("mub_web_search_json"));
        } catch (Exception ignored) {}
        // Falls back to the panel when there is no source to load, no WebView (for example after a
        // failed setup or onDetach), or no query.
        if (source == null || webView == null || TextUtils.isEmpty(searchQuery)) {
            showEmptyState();
            return;
        }
        // The WebView's client then reports the finished page to extractPageHtml, which reads the
        // results.
        WebViewSearch.load(webView, source, searchQuery);
    }

    /** The load-more bar follows the next-page work. */
    public final void onLoadMoreWork(List<WorkInfo> infos) {
        if (infos == null || infos.isEmpty() || loadMoreBar == null) return;
        // Only the first WorkInfo decides: the bar shows while that next-page work is unfinished
        // and hides once it has finished in any state.
        loadMoreBar.setVisibility(infos.get(0).getState().isFinished() ? View.GONE : View.VISIBLE);
    }
}
