package app.muv.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;

import com.normebex.app.R;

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

    /** The post waiting for an interstitial to close (the same bundle as pendingBundle). */
    public Bundle searchArgs;

    /** The text in the search box when it last gained or lost focus. */
    public String queryText = "";
    /** The action bar's search box (set when the menu is created). */
    public SearchView searchView;
    /** The hint under the box, hidden while the box has focus. */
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

    @Override
    public String moduleName() {
        return "muv";
    }

    @Override
    public String moduleKey() {
        return "MUV";
    }

    @Override
    public Class<? extends ListenableWorker> searchWorker() {
        return MuvPostSearchWorker.class;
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
            results.add(toBundle(p, p.postId, p.bloggerUrl, p.categories, p.tags));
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
        suggestionsView = messageView;
        recyclerView.addOnScrollListener(new ScrollLoadMoreListener(this));
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        super.onCreateMenu(menu, menuInflater);
        MenuItem item = menu.findItem(R.id.action_search_view);
        if (item != null && item.getActionView() instanceof SearchView) {
            searchView = (SearchView) item.getActionView();
            searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PrefsStore.registerPrefsListener(requireContext(), prefListener);
    }

    @Override
    public void onPause() {
        PrefsStore.unregisterPrefsListener(requireContext(), prefListener);
        super.onPause();
    }

    /** Kind-free marker the preference listener reads. */
    public static final int DEFAULT_FLAG = 0;
}
