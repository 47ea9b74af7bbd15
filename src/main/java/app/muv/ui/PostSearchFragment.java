package app.muv.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.WorkManager;

import app.auth.PrefsStore;
import app.base.ModuleSearchFragment;
import app.home.FragmentPrefListener;

import com.normebex.app.db.AppDatabase;
import com.normebex.app.service.modules.muv.MuvPostSearchWorker;

import java.util.ArrayList;
import java.util.List;

import entity.SearchResultEntity;

/** The Muv search (MuvPostSearchWorker over the muv_search table), hosted by MuvPostListSearchActivity. */
public class PostSearchFragment extends ModuleSearchFragment {

    /** The post waiting for an interstitial to close; posts open at once here, so nothing sets it yet. */
    public Bundle searchArgs;

    /**
     * What shows under the box between searches (the empty state), hidden once the box takes
     * focus; the next search's state shows it again.
     */
    public View suggestionsView;
    /** The page a web search renders in; this screen has none, so it stays null. */
    public WebView webView;
    /** The first page's progress. */
    public View loadingView;
    /** Asks for pages of the current search. */
    public final PostsLoader postsLoader = new PostsLoader();

    /** Pages of the current search: loadPage asks for the next one, stop drops one under way. */
    public final class PostsLoader {
        public int currentPage = 1;

        public void loadPage(int page) {
            currentPage = page + 1;
            loadMore();
        }

        public void stop() {
            if (isAdded()) {
                WorkManager.getInstance(requireContext()).cancelAllWorkByTag(loadMoreTag());
            }
        }
    }

    /** Reacts to on_interstitial_ad_failed / on_interstitial_ad_closed (opens searchArgs). */
    public final FragmentPrefListener prefListener = new FragmentPrefListener(3, this);

    public PostSearchFragment() {
        super("muv", MuvPostSearchWorker.class);
    }

    @Override
    public void clearSearch(Context context) {
        PrefsStore.setBloggerMuvNextPageTokenSearch(context, "");
        PrefsStore.setWpMuvPageNumberSearch(context, 1);
        AppDatabase.getInstance(context, null).muvSearchDao().deleteAll();
    }

    @Override
    public List<Bundle> loadResults(Context context) {
        List<Bundle> results = new ArrayList<>();
        for (SearchResultEntity p : AppDatabase.getInstance(context, null).muvSearchDao().getAll()) {
            results.add(p.toBundle(p.postId, p.bloggerUrl, p.categories, p.tags));
        }
        return results;
    }

    @Override
    public void openPost(Bundle post) {
        searchArgs = null;
        super.openPost(post);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = progressView;
        suggestionsView = emptyView;
        recyclerView.addOnScrollListener(new ScrollLoadMoreListener(this));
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
