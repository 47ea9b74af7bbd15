/*
 * Shows one Muv category's stored posts and keeps them filled through WorkManager. Rows are read
 * off the main thread on a single-thread executor, filtered by module id, and handed to the
 * adapter on the UI thread. A refresh resets the paging state, deletes the category's rows and
 * enqueues MuvPostWorker. A scroll to the end enqueues the same worker as load-more. Two LiveData
 * observers follow those jobs by their per-module names, drive the spinner and the load-more bar,
 * and read the table again once a job finishes.
 */
package app.muv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.service.modules.muv.MuvPostWorker;
import com.normebex.app.ui.view.RecyclerEmptyErrorView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.adapter.PostBundleAdapter;
import app.auth.PrefsStore;
import app.base.BaseFragment;
import app.home.FragmentPreferenceListener;
import app.util.IntentFactory;
import app.util.PageWork;
import entity.MuvPostEntity;

/**
 * A Muv category page of MuvTabsFragment (arguments "module_id", "cat_id"): the posts
 * MuvPostWorker stored in muv_posts for the category in a grid, pull to refresh, the next page at
 * the end of the list, error and empty states; a tap opens the post's screen.
 */
public class MuvFragment extends BaseFragment implements PostBundleAdapter.OnPostClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    public static final int INITIAL_OFFSET = 0;

    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public View errorView;
    /** The load-more bar (shown while the next page is asked for). */
    public View loadMoreProgress;
    public PostBundleAdapter adapter;
    /** The post waiting for an interstitial to close; posts open at once here, so nothing sets it yet. */
    public Bundle pendingBundle;
    /**
     * Returned by resumedPrefsListener for the base fragment to use.
     */
    public final FragmentPreferenceListener prefListener = new FragmentPreferenceListener(this, 1);
    /**
     * A single thread runs the delete in onRefresh and the reads in readPosts in the order they
     * were submitted, so a read queued after a delete sees the cleared rows. It is shut down in
     * onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Stays -1 until onViewCreated reads the arguments. It keys the work names and filters the
     * rows of muv_posts.
     */
    private int moduleId = -1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mav_list, container, false);
        RecyclerEmptyErrorView list = view.findViewById(R.id.mav_list);
        // Kept under its RecyclerView type; onRefreshWork and readPosts cast it back to
        // RecyclerEmptyErrorView to drive the loading state.
        recyclerView = list;
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout_mav);
        errorView = view.findViewById(R.id.error_view);
        loadMoreProgress = view.findViewById(R.id.loadMoreBar);
        adapter = new PostBundleAdapter(this);
        // The title setting is read once, when the view is created; a later change shows only on
        // the next view.
        adapter.showTitles = PrefsStore.isShowMuvTitle(requireContext());
        list.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        list.setAdapter(adapter);
        list.setEmptyView(view.findViewById(R.id.empty_view));
        list.setErrorView(errorView);
        swipeRefreshLayout.setOnRefreshListener(this);
        view.findViewById(R.id.retry_btn).setOnClickListener(v -> onRefresh());
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // Asks for the next page only when the list cannot scroll further down, scrolling
                // has settled, no load-more is already showing, and at least 15 items are listed.
                // For example, a first page of 10 items never triggers it.
                if (!rv.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE
                        && loadMoreProgress.getVisibility() != View.VISIBLE && adapter.getItemCount() >= 15) {
                    enqueue(true);
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the id stays -1, and the work names and the row filter use -1.
        moduleId = getArguments() == null ? -1 : getArguments().getInt("module_id", -1);
        WorkManager workManager = WorkManager.getInstance(requireContext());
        // The observed tags are built by the same uniqueWorkName calls that enqueue uses, so each
        // category page follows only its own module's jobs.
        workManager.getWorkInfosByTagLiveData(IntentFactory.uniqueWorkName("muv_post_refresh_work", moduleId))
                .observe(getViewLifecycleOwner(), this::onRefreshWork);
        workManager.getWorkInfosByTagLiveData(IntentFactory.uniqueWorkName("muv_load_more_work", moduleId))
                .observe(getViewLifecycleOwner(), this::onLoadMoreWork);
        // The first read asks for a refresh only when no rows are stored for this module.
        readPosts(true);
    }

    @Override
    public SharedPreferences.OnSharedPreferenceChangeListener resumedPrefsListener() {
        return prefListener;
    }

    @Override
    public void onRefresh() {
        // Resets both paging cursors, the Blogger token to empty and the WordPress page to 1, so
        // the worker starts again from the first page.
        PrefsStore.setBloggerMuvNextPageToken(requireContext(), "", moduleId);
        PrefsStore.setWpMuvPageNumber(requireContext(), moduleId, 1);
        // As on the Mav list, the category's rows go before the first page is fetched.
        final MyApplication app = (MyApplication) requireContext().getApplicationContext();
        // The id is copied into a final local for the background lambda.
        final int id = moduleId;
        executor.execute(() -> {
            ((AppDatabase) app.getRepository().database).muvItemDao().deleteByModuleId(id);
            // The UI step is skipped when the fragment has lost its activity or been removed while
            // the delete ran.
            if (getActivity() != null) getActivity().runOnUiThread(() -> {
                if (isAdded()) enqueue(false);
            });
        });
    }

    private void enqueue(boolean isLoadMore) {
        // Without arguments there is no cat_id to search, so nothing is enqueued.
        if (getArguments() == null) {
            return;
        }
        // Only load-more is dropped when PageWork.onlineOrToast returns false; a refresh is
        // enqueued without that check.
        if (isLoadMore && !PageWork.onlineOrToast(requireContext())) {
            return;
        }
        Data input = new Data.Builder()
                .putInt("module_id", moduleId)
                .putString("cat_id", getArguments().getString("cat_id"))
                .putBoolean("is_load_more", isLoadMore)
                .build();
        // Refresh and load-more run under separate per-module names, so each one is observed and
        // tracked on its own.
        PageWork.enqueue(requireContext(), MuvPostWorker.class,
                IntentFactory.uniqueWorkName(isLoadMore ? "muv_load_more_work" : "muv_post_refresh_work", moduleId), input, isLoadMore);
    }

    public void onRefreshWork(List<WorkInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        // Only the first WorkInfo under the tag is looked at.
        WorkInfo info = infos.get(0);
        boolean finished = info.getState().isFinished();
        swipeRefreshLayout.setRefreshing(!finished);
        if (finished) {
            // A run counts as failed when the worker reports is_has_failed in its output or ends
            // in the FAILED state.
            boolean failed = info.getOutputData().getBoolean("is_has_failed", false)
                    || info.getState() == WorkInfo.State.FAILED;
            // The list drives its error and empty views: a failure with nothing listed shows the
            // error in place of the empty view until rows arrive.
            RecyclerEmptyErrorView list = (RecyclerEmptyErrorView) recyclerView;
            if (failed && adapter.getItemCount() == 0) {
                list.startLoading();
            } else {
                list.stopLoading();
            }
            // Passes false so that an empty result after a finished refresh does not start another
            // refresh and loop.
            readPosts(false);
        }
    }

    public void onLoadMoreWork(List<WorkInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        boolean finished = infos.get(0).getState().isFinished();
        // The bar's visibility also keeps the scroll listener from enqueuing a second load-more
        // while one runs.
        loadMoreProgress.setVisibility(finished ? View.GONE : View.VISIBLE);
        if (finished) {
            readPosts(false);
        }
    }

    /** Reads the category's stored posts; refreshIfEmpty asks the worker when there are none. */
    private void readPosts(boolean refreshIfEmpty) {
        final MyApplication app = (MyApplication) requireContext().getApplicationContext();
        final int id = moduleId;
        executor.execute(() -> {
            List<Bundle> rows = new ArrayList<>();
            try {
                // Reads every stored Muv post and keeps only this module's rows in memory.
                for (MuvPostEntity p : ((AppDatabase) app.getRepository().database).muvItemDao().getAll()) {
                    if (p.moduleId == id) {
                        rows.add(toBundle(p));
                    }
                }
            } catch (Exception ignored) {
                // No rows yet.
            }
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    // The fragment may have been removed while the read ran; its views must not be
                    // touched then.
                    if (!isAdded()) return;
                    // Submitted even when empty, so rows deleted by a refresh leave the adapter as
                    // well.
                    adapter.submit(rows);
                    if (!rows.isEmpty()) {
                        ((RecyclerEmptyErrorView) recyclerView).stopLoading();
                    } else if (refreshIfEmpty) {
                        // Only the first read from onViewCreated gets here; onRefresh deletes and
                        // enqueues the first page.
                        onRefresh();
                    }
                });
            }
        });
    }

    public static Bundle toBundle(MuvPostEntity p) {
        // The module id is added to the bundle so the opened screen receives it with the post.
        Bundle b = p.toBundle(p.postId, p.bloggerUrl, p.categories, p.tags);
        b.putInt("module_id", p.moduleId);
        return b;
    }

    @Override
    public void onPostClick(Bundle post) {
        openPost(post);
    }

    /** Opens the post's screen (player by format and m_module_player, else the detail screen). */
    public void openPost(Bundle post) {
        if (post == null) {
            return;
        }
        Intent intent = IntentFactory.createWithBundle("i_bundle", post);
        // goHome is the base fragment's value and is passed on as is_go_home.
        intent.putExtra("is_go_home", goHome);
        // IntentFactory.screenFor chooses the target screen from the post and the "MUV" key.
        openActivity(intent, IntentFactory.screenFor(post, "MUV"), post);
        pendingBundle = null;
    }

    @Override
    public void onDestroy() {
        // shutdown still runs tasks already queued; their UI steps check getActivity and isAdded
        // before touching views.
        executor.shutdown();
        super.onDestroy();
    }
}
