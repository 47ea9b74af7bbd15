package fragments;

import activities.BaseActivity;
import activities.BaseListActivity;

import ah.r0_2;
import ah.s0_2;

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
import com.normebex.app.ui.activities.modules.ModuleWebViewActivity;
import com.normebex.app.ui.activities.modules.PostDetailActivity;
import com.normebex.app.ui.activities.modules.mub.MubPlayerExoActivity;
import com.normebex.app.ui.activities.modules.mub.MubPlayerWebActivity;
import com.normebex.app.ui.activities.modules.mub.MubPlayerYoutubeWebActivity;
import com.normebex.app.ui.view.AutoFitGridRecyclerView;
import com.facebook.internal.n0_2;
import com.google.gson.Gson;

import h5.e0_2;

import intents.IntentFactory;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import listeners.ViewClickListener;

import livedata.ValueForwarder;

import m4.b0_2;

import observers.LoadMoreWorkObserver;
import observers.PostsObserver;
import observers.WebSearchWorkObserver;

import q3.t0_2;

import app.auth.ActivityHelper;
import app.auth.ConnectionChecker;
import app.auth.PrefsStore;
import utils.RemoteConfig;

import viewmodels.SearchBoundaryCallback;

import watchers.SearchWorkObserver;

public class MubPostSearchFragment extends base.BaseFragment implements
        adapters.SearchResultsAdapter.Listener, p0.m_2 {

    public static final int DEFAULT_SEARCH_POSITION = 0;
    public viewmodels.MubPostSearchViewModel searchViewModel;
    public String searchQuery;
    public adapters.SearchResultsAdapter resultsAdapter;
    public boolean refreshPending;
    public AutoFitGridRecyclerView resultsList;
    public ProgressBar progressBar;
    public FrameLayout webViewContainer;
    public WebView webView;
    public SearchView searchView;
    public ProgressBar loadingBar, loadMoreBar;
    public View notFoundView;
    public boolean hasNoResults, hasError;
    public Bundle pendingBundle = null;
    public final callbacks.AdLifecycleCallback connectivityListener = new callbacks.AdLifecycleCallback(this, 3);

    /**
     * Queries shorter than two characters are ignored. The caller trims first, so input that is
     * only spaces never starts a search.
     */
    public static void runSearch(MubPostSearchFragment fragment, String query) {
        if (!TextUtils.isEmpty(query) && query.length() > 1) {
            fragment.searchQuery = query;
            // Paging state is cleared before the refresh work is enqueued, so the worker starts
            // from page 1 with no next-page token left from the previous query.
            PrefsStore.setBloggerMubNextPageTokenSearch(fragment.e0(), "");
            PrefsStore.setMubSearchPage(fragment.e0(), 1);
            fragment.notFoundView.setVisibility(View.GONE);
            fragment.searchViewModel.reset();
            viewmodels.MubPostSearchViewModel searchViewModel = fragment.searchViewModel;
            searchViewModel.searchQuery = query;
            Context context = searchViewModel.c().getApplicationContext();
            HashMap taskParams = androidx.recyclerview.widget.e_2.c("search_query", query);
            // The worker gets the query and is_load_more=false, which marks this request as a
            // fresh search rather than a next-page fetch.
            androidx.work.b_2 inputData = n0_2.b(taskParams, "is_load_more", Boolean.FALSE, taskParams);

            l4.i_2.a_2 requestBuilder = new l4.i_2.a_2(MubPostSearchWorker.class);
            requestBuilder.b.e = inputData;
            // This tag must match the one observed in Z(); if it changes, the observer never sees
            // this work.
            l4.i_2 request = requestBuilder.a("mub_post_search_refresh_work").b();

            b0_2 workManager = b0_2.h(context);

            // A fixed unique name with REPLACE means a newer submit takes the place of an earlier
            // search that is still pending.
            workManager.a("name_mub_post_search_refresh_work", l4.c_2.REPLACE, request)
                    .b();

            logging.SearchLogger.log(fragment.e0(), query);

            // The activity is notified at most once per pending refresh, because the flag is
            // cleared before the call.
            if (fragment.refreshPending) {
                fragment.refreshPending = false;
                ((BaseListActivity) fragment.c0()).notifySearchStarted();
            }
        }
    }

    /**
     * Scrapes one row per list element, using the CSS selectors configured on the source, and
     * inserts the rows into the posts table. A failure on one element drops only that element. The
     * empty state is shown when no row was inserted.
     */
    public final void saveSearchResults(Context context, Source source, xh.c_2 itemElements) {
        data.AppContainer repository = ((MyApplication) context.getApplicationContext()).getRepository();
        ModuleMub moduleMub = app.auth.BundleConverter.getModuleMub(context);
        String trafficUrl = moduleMub != null ? moduleMub.url : "";
        // The source's own traffic URL is used only when it starts with "http". Otherwise the
        // module URL is kept, or "" when there is no module.
        if (!TextUtils.isEmpty(source.trafficUrl) && source.trafficUrl.startsWith("http")) {
            trafficUrl = source.trafficUrl;
        }
        List<Long> insertedIds = new ArrayList<>();
        for (uh.h_2 itemElement : itemElements) {
            try {
                String postTitle = "";
                String postHref = "";
                String postUrl = "";
                String postThumb = "";

                if (!TextUtils.isEmpty(source.title)) {
                    // The first match with non-empty text wins. An element's own text is
                    // preferred, and its title attribute is the fallback.
                    for (uh.h_2 element : itemElement.k0(source.title)) {
                        if (element != null) {
                            postTitle = element.o0().trim();
                            if (TextUtils.isEmpty(postTitle)) postTitle = element.d("title").trim();
                            if (!TextUtils.isEmpty(postTitle)) break;
                        }
                    }
                }

                if (!TextUtils.isEmpty(source.url)) {
                    for (uh.h_2 element : itemElement.k0(source.url)) {
                        if (element != null) {
                            postHref = element.d("href").trim();
                            // postHref keeps the attribute as written, while postUrl is resolved
                            // against the page. The loop stops only once an absolute URL is found.
                            postUrl = element.d("abs:href").trim();
                            if (!TextUtils.isEmpty(postUrl)) break;
                        }
                    }
                }

                if (!TextUtils.isEmpty(source.thumb)) {
                    for (uh.h_2 element : itemElement.k0(source.thumb)) {
                        if (element != null) {
                            postThumb = element.d("abs:src").trim();
                            // data-src is the fallback when abs:src is empty. It is taken as
                            // written and is not resolved against the page.
                            if (TextUtils.isEmpty(postThumb)) postThumb = element.d("data-src").trim();
                            if (!TextUtils.isEmpty(postThumb)) break;
                        }
                    }
                }
                // The template is parsed again for every item, so edits to title, URL and images
                // never carry over to the next item. A template with no servers throws here, and
                // that item is skipped.
                StreamData streamData = new Gson().fromJson(source.streamData, StreamData.class);
                streamData.title = postTitle;
                // Only http and https links are kept. Relative, empty or other-scheme links skip
                // the item, so nothing is inserted for it.
                boolean hasValidUrl = postUrl.startsWith("https://") || postUrl.startsWith("http://");
                if (hasValidUrl) {
                    streamData.servers.get(0).url = postUrl;
                } else {
                    continue;
                }
                streamData.module = "MUB";
                streamData.poster = postThumb; streamData.thumb = postThumb; streamData.thumbAlt = postThumb;
                com.google.gson.d_2 gsonBuilder = new com.google.gson.d_2();
                gsonBuilder.j = true;
                String streamDataJson = gsonBuilder.a().toJson(streamData);
                String serverPlayer = streamData.servers.get(0).player;

                entities.ContentEntry postDbEntry = new entities.ContentEntry();
                postDbEntry.postId = TextUtils.isEmpty(postHref) ? postUrl : postHref;
                postDbEntry.module = "MUB";
                postDbEntry.modulePlayer = serverPlayer;
                postDbEntry.title = postTitle; postDbEntry.format = "video";
                postDbEntry.poster = postThumb; postDbEntry.thumb = postThumb; postDbEntry.thumbFull = postThumb;
                postDbEntry.streamData = streamDataJson;
                postDbEntry.bUrl = trafficUrl;
                postDbEntry.savedAt = System.currentTimeMillis();
                long returnId = ((AppDatabase) repository.database).postDao().insert(postDbEntry);
                insertedIds.add(returnId);
            } catch (Exception e) {}
        }
        // An empty state appears only when every element was skipped or failed.
        if (insertedIds.isEmpty()) showEmptyState();
    }

    /**
     * Uses the first configured source that has a search URL and is marked for WebView search. The
     * method returns quietly when there is no such source, no root element or an empty list.
     */
    public final void startWebSearch(String query) {
        String searchJsonStr = od.e_2.d().f("mub_web_search_json");
        WebSearch searchJson = new Gson().fromJson(searchJsonStr, WebSearch.class);
        final Source s = searchJson
                .sources.stream()
                .filter(fx -> fx != null
                        && !TextUtils.isEmpty(fx.searchUrl)
                        && fx.isSearchWithWebView)
                .findFirst()
                .orElse(null);
        if (s == null) return;

        final String baseUrl = s.baseUrl;
        final uh.h_2 htmlRootItem = vh.g_2.a().b(query, baseUrl).l0(s.root);
        if (htmlRootItem == null) return;

        // List with items
        final xh.c_2 elements = htmlRootItem.k0(s.list);
        if (elements.isEmpty()) return;

        Executor executor = Executors.newSingleThreadExecutor();
        Executors.newFixedThreadPool(3);
        new Handler(Looper.getMainLooper());
        // Scraping and inserting run off the calling thread.
        executor.execute(new SearchScrapeRunnable(this, s, elements, 0));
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
        retrySearchButton.setOnClickListener(new ViewClickListener(this, 4));

        resultsAdapter = new adapters.SearchResultsAdapter(e0(), this);
        resultsAdapter.w();

        try {
            webViewContainer = rootView.findViewById(R.id.webViewContainer);
            // The WebView is built on the application context and added by code. It is used only
            // to load pages and read their HTML.
            webView = new WebView(e0().getApplicationContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(params);
            webViewContainer.removeAllViews();
            webViewContainer.addView(webView);

            // INVISIBLE rather than GONE, so the view keeps the container's size while staying
            // hidden.
            webViewContainer.setVisibility(View.INVISIBLE);
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

            final String userAgent = RemoteConfig.getUserAgent(e0());
            final String desktopUA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64)" +
                    " AppleWebKit/537.36 (KHTML, like Gecko) Chrome/107.0.0.0 Safari/537.36";
            // A user agent from remote config takes precedence. The fixed desktop string is used
            // only when that value is empty.
            final String finalUserAgent = TextUtils.isEmpty(userAgent) ? desktopUA : userAgent;
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setUserAgentString(finalUserAgent);
            webSettings.setDisplayZoomControls(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
            // Images are not loaded because only the page HTML is read.
            webSettings.setSupportMultipleWindows(false); webSettings.setLoadsImagesAutomatically(false);
            webSettings.setMediaPlaybackRequiresUserGesture(true);

            webView.setHapticFeedbackEnabled(false);
            webView.setOnLongClickListener(new LongClickBlocker(0));
            WebView.setWebContentsDebuggingEnabled(false);
            // The request-based client is used when ActivityHelper reports support. Otherwise the
            // legacy client, which overrides the String-URL variant, is used.
            webView.setWebViewClient(ActivityHelper.supportsRequestOverride()
                    ? new SearchWebViewClient(this)
                    : new LegacySearchWebViewClient(this)
            );

        } catch (Exception ignored) {}
        return rootView;
    }

    @Override
    public final void o(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search_view);
        if (searchItem != null) {
            // The search box opens expanded as soon as the menu is prepared.
            searchItem.expandActionView();
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing the search box navigates back. Returning false stops the collapse
                    // itself.
                    c0().onBackPressed();
                    return false;
                }
            });

            searchView = (SearchView) searchItem.getActionView();
            if (searchView != null) {
                String searchLabel = getString(R.string.search), title = getString(R.string.title_mub);
                String queryHint = String.format("%s \u2014 %s", searchLabel, title);
                searchView.setQueryHint(queryHint);
                searchView.setOnQueryTextListener(new SearchView.m_2() {
                    @Override
                    public void a(String newText) {
                    }
                    @Override
                    public void b(String query) {
                        try {
                            // Exceptions from starting the search are printed only, and focus is
                            // still cleared afterwards.
                            runSearch(MubPostSearchFragment.this, query.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int position = DEFAULT_SEARCH_POSITION;
                        SearchView view = MubPostSearchFragment.this.searchView;
                        if (view != null) {
                            view.clearFocus();
                        }
                    }
                });
                searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
                // A saved query is put back without submitting it (false), so restoring does not
                // trigger a new search.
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
    public final void m(Menu menu, MenuInflater menuInflater) {
    }

    @Override
    public final boolean g(MenuItem menuItem) {
        return false;
    }

    @Override
    public final void l(Menu menu) {
    }

    @Override
    public final void O() {
        // The view model is reset before the superclass call.
        searchViewModel.reset();
        super.O();
    }

    @Override
    public final void P() {
        // Pairs with the listener added in V(). Adding and removing it in matching callbacks
        // avoids registering it twice.
        PrefsStore.removeChangeListener(e0(), connectivityListener);
        F = true;
    }

    /**
     * The WebView is detached from the container first, then blanked and paused before destroy.
     * The field is nulled so later teardown calls skip it.
     */
    @Override
    public final void Q() {
        try {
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
        F = true;
    }

    @Override
    public final void T() {
        F = true;
        if (loadMoreBar != null) {
            loadMoreBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void V() {
        super.V();
        PrefsStore.addChangeListener(e0(), connectivityListener);
    }

    @Override
    public final void W(Bundle outState) {
        // These keys must match the ones read in a0().
        outState.putString("search_query", searchQuery);
        if (resultsList != null && resultsList.getLayoutManager() != null) {
            Parcelable listState = resultsList.getLayoutManager().onSaveInstanceState();
            outState.putParcelable("parcelable.recycler.layout", listState);
        }
    }

    @Override
    public final void Z(Bundle savedInstanceState, View rootView) {
        adapters.SearchResultsAdapter postsAdapter = resultsAdapter;
        resultsList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        resultsList.setVerticalScrollBarEnabled(true);
        resultsList.setAdapter(postsAdapter);
        resultsList.j(new SearchScrollListener(this));

        searchViewModel = new ViewModelProvider(this).get(viewmodels.MubPostSearchViewModel.class);
        Context context = searchViewModel.c().getApplicationContext();
        ModuleMub moduleMub = app.auth.BundleConverter.getModuleMub(context);
        // At least 15 posts per page. For example, a module value of 10 becomes 15, 20 stays 20,
        // and a missing module gives 15.
        int postPerPage = moduleMub == null ? 15 : moduleMub.postPerPage; // At least 15 per page
        postPerPage = postPerPage < 15 ? 15 : postPerPage;
        q3.f0_2.c_2.a_2 configBuilder = new q3.f0_2.c_2.a_2();
        configBuilder.d = true;
        configBuilder.b = 10;
        configBuilder.b(postPerPage);

        // Paged search results read from the database
        e0_2 dataSourceFactory = ((AppDatabase) searchViewModel.repository.database).postDao().getSearchPosts();
        q3.f0_2.c_2 config = configBuilder.a();
        s0_2 scope = s0_2.a;
        androidx.activity.o_2.h(n.c_2.e);
        Executor fetchExecutor = searchViewModel.executors.ioExecutor;
        r0_2 fetchDispatcher = androidx.activity.o_2.h(fetchExecutor);
        SearchBoundaryCallback boundaryCallback = new SearchBoundaryCallback(searchViewModel);
        t0_2 pagingSourceFactory = new t0_2<>(fetchDispatcher, new q3.g_2(fetchDispatcher, dataSourceFactory));
        q3.v_2 livePagedList = new q3.v_2<>(scope, config, boundaryCallback, pagingSourceFactory,
                androidx.activity.o_2.h(n.c_2.d), fetchDispatcher);
        MediatorLiveData<q3.f0_2<entities.ContentEntry>> posts = searchViewModel.posts;
        // Each new paged list is forwarded into the view model's posts, which the fragment
        // observes next.
        posts.addSource(livePagedList, new ValueForwarder(posts, 7));

        searchViewModel.posts.observe(D(), new PostsObserver(this, 5));

        b0_2 workManager = searchViewModel.workManager;
        workManager.l();
        // The observed names must match the tags set on the work requests. The refresh name
        // matches the tag added in runSearch.
        workManager.i("mub_post_search_refresh_work").observe(D(), new SearchWorkObserver(this, 8));

        workManager.l();
        workManager.i("mub_web_search_refresh_work")
                .observe(D(), new WebSearchWorkObserver(this, 3));

        workManager.i("mub_post_search_load_more_work")
                .observe(D(), new LoadMoreWorkObserver(this, 8));

        c0().E(this, D());
    }

    @Override
    public final void a0(Bundle savedInstanceState) {
        F = true;
        if (savedInstanceState != null) {
            // A missing saved query becomes "". The list position is restored only if the layout
            // manager already exists at this point.
            searchQuery = savedInstanceState.getString("search_query", "");
            if (resultsList != null && resultsList.getLayoutManager() != null) {
                Parcelable listState = savedInstanceState.getParcelable("parcelable.recycler.layout");
                resultsList.getLayoutManager().onRestoreInstanceState(listState);
            }
        }
    }

    // Parses "key: value" lines into a map, or returns null when none are found
    public final HashMap<String, String> parseHeaderMap(ArrayList<String> lines) {
        try {
            HashMap<String, String> map = new HashMap<>();
            if (lines != null && !lines.isEmpty()) {
                for (String line : lines) {
                    if (!TextUtils.isEmpty(line) && line.contains(":")) {
                        String[] parts = line.split(":", 2);
                        map.put(parts[0].trim(), parts[1].trim());
                    }
                }
                if (!map.isEmpty()) {
                    return map;
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * The progress bar is always hidden. The not-found panel is never shown while the adapter
     * still holds items.
     */
    public final void showEmptyState() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (resultsAdapter != null && resultsAdapter.f() > 0) {
            return;
        }

        if (hasNoResults || hasError) {
            notFoundView.setVisibility(View.VISIBLE);
            TextView message1 = notFoundView.findViewById(R.id.msg_1);
            TextView message2 = notFoundView.findViewById(R.id.msg_2);
            Button retryButton = notFoundView.findViewById(R.id.retrySearchButton);

            // No-results takes precedence over an error when both flags are set.
            if (hasNoResults) {
                message1.setText(getString(R.string.search_no_results));
                message2.setText(getString(R.string.search_try_different_keywords));
                message2.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
            } else {
                message2.setVisibility(View.INVISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                // The error text depends on connectivity at the moment it is shown.
                if (!ConnectionChecker.isConnected(e0())) {
                    message1.setText(getString(R.string.error_msg_not_network_connection));
                } else {
                    message1.setText(getString(R.string.error));
                }
            }
        }
    }

    /**
     * Picks the screen from the format and the m_module_player value, compared case-insensitively.
     * For video, WEB, WEB_FS and YT have their own players, and any other value, including "",
     * goes to the Exo player. Non-video posts open the detail screen.
     */
    public final void openPost(Bundle postData) {
        Intent intent = IntentFactory.create("i_bundle", postData);
        intent.putExtra("is_go_home", isGoHome);
        String format = postData.getString("format");
        if (format.equalsIgnoreCase("video")) {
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
        // The pending bundle is cleared once a screen has been launched for it.
        pendingBundle = null;
    }

    /**
     * Copies a database row into the bundle keys that openPost and the player screens read, such
     * as "format" and "m_module_player".
     */
    public static Bundle buildPostBundle(entities.ContentEntry item) {
        Bundle postData = new Bundle();
        postData.putString("post_id", item.postId);
        postData.putString("title", item.title);
        postData.putString("m_module", item.module);
        postData.putString("m_module_player", item.modulePlayer);
        postData.putString("duration", item.duration);
        postData.putString("date", item.date); postData.putLong("date_millis", item.dateMillis);
        postData.putString("content", item.content);
        postData.putString("format", item.format);
        postData.putString("poster", item.poster);
        postData.putString("thumb", item.thumb);
        postData.putString("thumbFull", item.thumbFull);
        postData.putString("stream_data", item.streamData);
        postData.putString("b_url", item.bUrl);
        postData.putString("b_categories", item.bCategories);
        postData.putString("b_tags", item.bTags); postData.putString("badge1", item.badge1);
        postData.putString("badge2", item.badge2); postData.putString("badge3", item.badge3);
        return postData;
    }

    // Answers requests to disallowed URLs with an empty response
    public static WebResourceResponse interceptBlockedRequest(MubPostSearchFragment fragment, WebResourceRequest request) {
        try {
            ByteArrayInputStream dummyInput = new ByteArrayInputStream("".getBytes());
            String reqUrl = request.getUrl().toString();
            int code = BaseActivity.requestCode;
            String disallowUrlsJson = RemoteConfig.getWebviewDisallowUrlsJson();
            if (!TextUtils.isEmpty(disallowUrlsJson)
                    && ActivityHelper.matchesUrl(reqUrl, disallowUrlsJson)) {
                // A matching URL gets an empty text/plain body instead of the real response.
                return new WebResourceResponse("text/plain", "UTF-8", dummyInput);
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Holds the fragment weakly so the WebView does not keep a destroyed fragment alive. Each
     * callback acts only while the fragment is still reachable and passes the G() and m checks.
     */
    public static final class LegacySearchWebViewClient extends WebViewClient {
        public final WeakReference<MubPostSearchFragment> fragmentRef;

        public LegacySearchWebViewClient(MubPostSearchFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            MubPostSearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.G() && !fragment.m) {
                if (fragment.progressBar != null) {
                    fragment.progressBar.setVisibility(View.VISIBLE);
                }
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
            MubPostSearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.G()) {
                boolean removing = fragment.m;
            }
            super.onLoadResource(view, url);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            MubPostSearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.G() && !fragment.m) {
                MubPostSearchFragment.extractPageHtml(fragment, view, url);
            }
            super.onPageFinished(view, url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            MubPostSearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.G() && !fragment.m) {
                // Returning false lets the WebView load the URL itself.
                return false;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            MubPostSearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.G() && !fragment.m) {
                return MubPostSearchFragment.interceptBlockedRequest(fragment, request);
            }
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Behaves the same as the legacy client, but overrides the WebResourceRequest variant of
     * shouldOverrideUrlLoading.
     */
    public static final class SearchWebViewClient extends WebViewClient {

        public final WeakReference<MubPostSearchFragment> fragmentRef;

        public SearchWebViewClient(MubPostSearchFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            MubPostSearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.G() && !fragment.m) {
                if (fragment.progressBar != null) {
                    fragment.progressBar.setVisibility(View.VISIBLE);
                }
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
            MubPostSearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.G()) {
                boolean removing = fragment.m;
            }
            super.onLoadResource(view, url);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            MubPostSearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.G() && !fragment.m) {
                MubPostSearchFragment.extractPageHtml(fragment, view, url);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            MubPostSearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.G() && !fragment.m) {
                String urlString = request.getUrl().toString();
                return false;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            MubPostSearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.G() && !fragment.m) {
                return MubPostSearchFragment.interceptBlockedRequest(fragment, request);
            }
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Hides the progress bar. For http(s) pages it reads the whole document HTML through
     * JavaScript, and PageHtmlCallback receives the value JSON-encoded as a quoted string. Other
     * URLs, such as about:blank, only clear history.
     */
    public static void extractPageHtml(MubPostSearchFragment fragment,
                                       WebView view, String url) {
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http")) {
                String jsExtractHtml = "(function() {return " +
                        "document.getElementsByTagName('html')[0].outerHTML;})();";
                view.evaluateJavascript(jsExtractHtml,
                        new PageHtmlCallback(fragment, 0));
            } else {
                view.clearHistory();
            }
        }
    }
}
