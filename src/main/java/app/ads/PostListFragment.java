/*
 * Lists one Mub category's posts. The module arguments come from the fragment arguments or, after
 * recreation, from saved state, and drive MubPostsViewModel.loadPosts, whose list feeds the
 * adapter. Refresh and load-more run as WorkManager jobs tagged with the module id. Refresh
 * results drive the spinner and the error panel here, while load-more results go to
 * ResultDispatcher2 with code 2. A tapped row's cached post becomes a bundle carrying module_id
 * and is handed to PostStore.open under "MUB". The preference listener is registered only between
 * onResume and onPause.
 */
package app.ads;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.normebex.app.R;
import com.normebex.app.ui.view.RecyclerEmptyErrorView;

import java.util.List;

import app.adapter.MubPostAdapter;
import app.dispatch.ResultDispatcher2;
import app.premium.dialog.LoadingListFragment;
import app.auth.AdDisplay;
import app.auth.ConnectionChecker;
import app.auth.PrefsStore;
import app.tasks.PostStore;
import entities.CachedPost;
import viewmodels.MubPostsViewModel;

/**
 * The posts of one Mub category (a tab of the Mub home), arguments "module_id" and "cat_id".
 * Pull-to-refresh and retry start over from the first page; reaching the end of the list loads
 * the next page (PostListLoadMoreListener). A tap opens the post in the screen its format and
 * player name choose; the toolbar signal "pref_toolbar_clicked" scrolls to the top.
 */
public class PostListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoadingListFragment {
    public static final int INITIAL_OFFSET = 0;

    public Bundle moduleArgs;
    public MubPostsViewModel viewModel;
    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar loadMoreProgress;
    public RecyclerEmptyErrorView recyclerView;
    public View emptyView;
    public View errorView;
    public MubPostAdapter adapter;
    /** The post waiting to open (after an interstitial); null when none. */
    public Bundle pendingBundle;

    /**
     * Reacts to a write of the pref_toolbar_clicked key only while the list exists and the
     * fragment is resumed; the stored value itself is never read.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefListener = (prefs, key) -> {
        if ("pref_toolbar_clicked".equals(key) && recyclerView != null && isResumed()) {
            recyclerView.scrollToPosition(0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments win over saved state; with neither, moduleArgs stays null and onViewCreated
        // sets up no loading at all.
        moduleArgs = getArguments() != null ? getArguments()
                : savedInstanceState != null ? savedInstanceState.getBundle("key_bundle") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_module_post_list, container, false);
        swipeRefresh = root.findViewById(R.id.swipe_refresh_layout_mav);
        recyclerView = root.findViewById(R.id.mav_list);
        loadMoreProgress = root.findViewById(R.id.loadMoreBar);
        emptyView = root.findViewById(R.id.empty_view);
        errorView = root.findViewById(R.id.error_view);
        // Retry runs the same path as pull-to-refresh.
        root.findViewById(R.id.retry_btn).setOnClickListener(v -> onRefresh());
        swipeRefresh.setOnRefreshListener(this);
        // The row callback's menu flag is ignored, so any tap on a row opens its post.
        adapter = new MubPostAdapter(requireContext(), (position, menu) -> openAt(position));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setErrorView(errorView);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without module arguments the list stays empty: no scroll listener, view model or work
        // observer is attached.
        if (moduleArgs == null) return;
        recyclerView.addOnScrollListener(new PostListLoadMoreListener(this));
        viewModel = new ViewModelProvider(this).get(MubPostsViewModel.class);
        // Observers are tied to the view lifecycle, so they are dropped with the view and added
        // again on the next onViewCreated.
        viewModel.loadPosts(moduleArgs).observe(getViewLifecycleOwner(), adapter::submitList);
        int moduleId = moduleArgs.getInt("module_id");
        // The tags end in the module id, so each category observes only its own refresh and
        // load-more work.
        viewModel.workManager.getWorkInfosByTagLiveData("mub_post_refresh_work" + moduleId)
                .observe(getViewLifecycleOwner(), this::onRefreshWork);
        viewModel.workManager.getWorkInfosByTagLiveData("mub_load_more_work" + moduleId)
                .observe(getViewLifecycleOwner(), new ResultDispatcher2(this, 2));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so only a resumed fragment receives the toolbar
        // signal.
        PrefsStore.registerPrefsListener(requireContext(), prefListener);
    }

    @Override
    public void onPause() {
        PrefsStore.unregisterPrefsListener(requireContext(), prefListener);
        // Stops the spinner when the fragment leaves the foreground, whatever state the refresh
        // work is in.
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the arguments so that onCreate can restore them when the fragment comes back
        // without arguments.
        outState.putBundle("key_bundle", moduleArgs);
    }

    @Override
    public void onRefresh() {
        // Before onViewCreated has created the view model, or without arguments, a refresh only
        // stops the spinner the swipe started.
        if (viewModel == null || moduleArgs == null) {
            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
            return;
        }
        // The list's loading state is reset before the view model starts over from the first page.
        if (recyclerView != null) recyclerView.refreshState();
        viewModel.reload(moduleArgs);
    }

    public void showLoadingMore() {
        if (loadMoreProgress != null) loadMoreProgress.setVisibility(View.VISIBLE);
    }

    public void hideLoadingMore() {
        if (loadMoreProgress != null) loadMoreProgress.setVisibility(View.GONE);
    }

    /** The refresh work: the spinner follows it; a failure shows the error view. */
    public void onRefreshWork(List<WorkInfo> infos) {
        // Only the first work info under the tag is looked at; with none, or once the fragment is
        // detached, nothing changes.
        if (infos == null || infos.isEmpty() || !isAdded()) return;
        WorkInfo info = infos.get(0);
        // Enqueued, blocked and running states leave the spinner going; only succeeded, failed or
        // cancelled work ends it.
        if (!info.getState().isFinished()) return;
        swipeRefresh.setRefreshing(false);
        // Failure is either the FAILED state or a run that set is_has_failed in its output; a
        // cancelled run takes the success path.
        boolean failed = info.getState() == WorkInfo.State.FAILED
                || info.getOutputData().getBoolean("is_has_failed", false);
        if (failed) {
            TextView message = errorView.findViewById(R.id.error_msg);
            if (message != null) {
                // The message tells a general error from a missing connection, judged at the
                // moment the work finishes.
                message.setText(getString(ConnectionChecker.isConnected(requireContext())
                        ? R.string.error : R.string.error_msg_not_network_connection));
            }
            // The flag is set before updateErrorView and updateEmptyView run, so both see it.
            recyclerView.loading = true;
            recyclerView.updateErrorView();
            recyclerView.updateEmptyView();
        } else {
            recyclerView.stopLoading();
        }
    }

    public final void openAt(int position) {
        // A null post from the adapter opens nothing.
        CachedPost post = adapter.getPost(position);
        if (post == null) return;
        PostStore.open(this, "MUB", toBundle(post));
    }

    /** Opens a post bundle and clears the pending one. */
    public void openPost(Bundle post) {
        // Clearing pendingBundle first means a post queued earlier is dropped once any post opens
        // directly.
        pendingBundle = null;
        PostStore.open(this, "MUB", post);
    }

    public static Bundle toBundle(CachedPost post) {
        // The bundle comes from the post's own toBundle with its id, url, categories and tags;
        // module_id is added so the bundle also carries the post's module.
        Bundle args = post.toBundle(post.postId, post.url, post.categories, post.tags);
        args.putInt("module_id", post.moduleId);
        return args;
    }

    /** Binds a loaded native ad into its list row. */
    public static void bindNativeAd(PostListFragment fragment, NativeAdView view, NativeAd ad) {
        AdDisplay.populateNativeAdView(ad, view);
    }
}
