/*
 * Plugs the Muv parts into ModuleSearchFragment: which DAO to clear and read, which worker
 * searches, and what follows. When the local search finishes and remote config allows it, a
 * web-search job is enqueued for the same query, and its progress is followed by tag. Meanwhile a
 * WebView page is read into the same search table. Either the end of that page read or a search
 * failure hides the web loading bar and reloads the results from the table, so local and web hits
 * show together.
 */
package app.muv.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.auth.PrefsStore;
import app.base.ModuleSearchFragment;
import app.home.FragmentPrefListener;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.service.modules.muv.MuvPostSearchWebWorker;
import com.normebex.app.service.modules.muv.MuvPostSearchWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import entity.SearchResultEntity;
import fragments.PageHtmlCallback;
import fragments.WebViewSearch;
import observers.WebSearchWorkObserver;
import repository.MuvSearchContainer;

/**
 * The Muv search (MuvPostSearchWorker over the muv_search table), then its web search
 * (MuvPostSearchWebWorker and the WebView source's page), hosted by MuvPostListSearchActivity.
 */
public class PostSearchFragment extends ModuleSearchFragment {

    /** The post waiting for an interstitial to close; posts open at once here, so nothing sets it yet. */
    public Bundle searchArgs;

    /**
     * What shows under the box between searches (the empty state), hidden once the box takes
     * focus; the next search's state shows it again.
     */
    public View suggestionsView;
    /** Shows while the web search runs (the load-more bar). */
    public View webLoadingView;
    /** Reads the page the web view loads into the Muv search table. */
    public WebViewSearch webSearch;
    /** The first page's progress. */
    public View loadingView;
    /** Asks for pages of the current search. */
    public final PostsLoader postsLoader = new PostsLoader();

    /** Pages of the current search: loadPage asks for the next one, stop drops one under way. */
    public final class PostsLoader {
        /**
         * The page number to ask for next, set by loadPage.
         */
        public int currentPage = 1;

        public void loadPage(int page) {
            // The page after the one given becomes current before loading; loadPage(1) sets
            // currentPage to 2.
            currentPage = page + 1;
            loadMore();
        }

        public void stop() {
            // requireContext throws once the fragment is detached, so cancelling is skipped then.
            if (isAdded()) {
                // Cancels every job under the base class's load-more tag, whichever page it was
                // asking for.
                WorkManager.getInstance(requireContext()).cancelAllWorkByTag(loadMoreTag());
            }
        }
    }

    /** Reacts to on_interstitial_ad_failed / on_interstitial_ad_closed (opens searchArgs). */
    public final FragmentPrefListener prefListener = new FragmentPrefListener(3, this);

    public PostSearchFragment() {
        // Hands the base class the "muv" key and the worker that runs the local search.
        super("muv", MuvPostSearchWorker.class);
    }

    @Override
    public void clearSearch(Context context) {
        // Resets the search paging, the Blogger token to empty and the WordPress page to 1, and
        // empties muv_search so the next query starts with no old hits.
        PrefsStore.setBloggerMuvNextPageTokenSearch(context, "");
        PrefsStore.setWpMuvPageNumberSearch(context, 1);
        AppDatabase.getInstance(context, null).muvSearchDao().deleteAll();
    }

    @Override
    public List<Bundle> loadResults(Context context) {
        List<Bundle> results = new ArrayList<>();
        // Results keep the DAO's order and use the same bundle form as the category list, without
        // module_id.
        for (SearchResultEntity p : AppDatabase.getInstance(context, null).muvSearchDao().getAll()) {
            results.add(p.toBundle(p.postId, p.bloggerUrl, p.categories, p.tags));
        }
        return results;
    }

    @Override
    public void openPost(Bundle post) {
        // Any pending post is cleared before the base class opens this one.
        searchArgs = null;
        super.openPost(post);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Gives the base class's views the names this class uses.
        loadingView = progressView;
        suggestionsView = emptyView;
        webLoadingView = loadMoreBar;
        recyclerView.addOnScrollListener(new ScrollLoadMoreListener(this));
        // The WebView reader writes its hits through MuvSearchContainer into the repository and
        // calls onWebPageRead when the page is done.
        webSearch = new WebViewSearch(requireContext(), "muv_web_search_json", moduleKey(),
                new MuvSearchContainer(((MyApplication) requireContext().getApplicationContext()).getRepository()), this::onWebPageRead);
        createWebView(view.findViewById(R.id.webViewContainer), new PageHtmlCallback(this, 1));
        // Follows the web-search job by the tag that onSearchFinished adds to its request.
        WorkManager.getInstance(requireContext()).getWorkInfosByTagLiveData("muv_web_search_refresh_work")
                .observe(getViewLifecycleOwner(), new WebSearchWorkObserver(this, 6));
    }

    /**
     * The search finished: when web search is on ("is_search_muv_web"), the web sources are
     * searched for the same query (MuvPostSearchWebWorker, followed by WebSearchWorkObserver kind 6).
     */
    @Override
    public void onSearchFinished(WorkInfo info) {
        super.onSearchFinished(info);
        // With the flag off, only the local results are shown and no web search runs.
        if (!FirebaseRemoteConfig.getInstance().getBoolean("is_search_muv_web")) {
            return;
        }
        // Once the search job finishes, a web search refresh job is enqueued with the screen's
        // current query.
        Context applicationContext = requireContext().getApplicationContext();
        // The worker receives a single input key, "search_query".
        HashMap<String, Object> inputMap = new HashMap<>(Collections.singletonMap("search_query", query));
        androidx.work.Data inputData = new androidx.work.Data(inputMap);
        androidx.work.Data.toByteArrayInternal(inputData);
        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(MuvPostSearchWebWorker.class);
        requestBuilder.setInputData(inputData);
        OneTimeWorkRequest request = requestBuilder.addTag("muv_web_search_refresh_work").build();
        // REPLACE under one unique name means a newer request replaces any earlier one of
        // the same name. At most one refresh is kept.
        WorkManager.getInstance(applicationContext).beginUniqueWork("name_muv_web_search_refresh_work", ExistingWorkPolicy.REPLACE, request).enqueue();
    }

    /** The web view's page was read (its hits stored, if any): the web search is over. */
    public void onWebPageRead(boolean found) {
        // found is not read; the table is reloaded either way, so any stored web hits show.
        webLoadingView.setVisibility(View.GONE);
        reloadResults();
    }

    @Override
    public void onSearchFailed() {
        super.onSearchFailed();
        // A failed search also ends the web loading state and reloads what the table holds.
        onWebPageRead(false);
    }

    @Override
    public View.OnFocusChangeListener focusListener() {
        return new SearchFocusListener(this);
    }

    @Override
    public SharedPreferences.OnSharedPreferenceChangeListener resumedPrefsListener() {
        return prefListener;
    }

    /** Kind-free marker the preference listener reads. */
    public static final int DEFAULT_FLAG = 0;
}
