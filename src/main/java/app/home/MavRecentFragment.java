/*
 * Shows recent mav posts in a staggered grid and launches the player or detail screen for a chosen
 * post. onCreateView inflates the layout, keeps the list, progress, empty and error views in
 * fields and builds the adapter. onViewCreated wires the adapter into the grid. It then either
 * loads posts through the view model, once a stored flag marks them refreshed, or enqueues a
 * uniquely named refresh task. It observes both the posts and the tasks carrying the refresh tag.
 * A preference listener is registered on each resume and removed when the view is destroyed, and
 * toBundle and openPostPlayer share the bundle keys that pick the target screen.
 */
package app.home;

import app.auth.PrefsStore;
import app.base.BaseFragment;
import app.adapter.RecentPostsAdapter;
import app.listeners.RefreshPrefsListener;
import app.model.RecentMavPost;
import app.prefs.PreferenceReader;
import app.res.DrawableLoader;
import app.scheduler.TaskScheduler;
import app.util.IntentFactory;
import app.viewmodel.MavRecentViewModel;
import app.work.TaskPolicy;
import app.work.TaskRequest;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dispatch.RecentMavObserver;

import com.normebex.app.R;
import com.normebex.app.service.modules.mav.MavPostRecentWorker;
import com.normebex.app.ui.activities.modules.ModuleWebViewActivity;
import com.normebex.app.ui.activities.modules.PostDetailActivity;
import com.normebex.app.ui.activities.modules.mav.MavPlayerExoActivity;
import com.normebex.app.ui.activities.modules.mav.MavPlayerWebActivity;
import com.normebex.app.ui.activities.modules.mav.MavPlayerYoutubeWebActivity;
import com.normebex.app.ui.view.AutoFitStagGridRecyclerView;

public class MavRecentFragment extends BaseFragment implements RecentPostsAdapter.RecentPostsListener {

    public static final int DEFAULT_INDEX = 0;

    public AutoFitStagGridRecyclerView recyclerView;
    public ProgressBar progressBar;
    public RecentPostsAdapter adapter;
    public View emptyView;
    /** The grid's pull-to-refresh (kept off; the refresh worker's observer drives its spinner). */
    public SwipeRefreshLayout swipeRefreshLayout;
    public View errorView;

    /**
     * Post waiting to be opened; openPostPlayer resets it to null after each launch.
     */
    public Bundle pendingBundle = null;

    /**
     * Held in a final field so onResume and onDestroyView register and unregister the same
     * instance.
     */
    public final RefreshPrefsListener refreshObserver = new RefreshPrefsListener(this, 2);

    /**
     * Copies each post field into a new bundle. openPostPlayer reads only "format" and
     * "m_module_player", and the date is stored twice, as text under "date" and as a long under
     * "date_millis".
     */
    public static Bundle toBundle(RecentMavPost post) {
        Bundle bundle = new Bundle();
        bundle.putString("post_id", post.postId);
        bundle.putString("m_module", post.module);
        bundle.putString("m_module_player", post.modulePlayer);
        bundle.putString("title", post.title);
        bundle.putString("duration", post.duration);
        bundle.putString("date", post.date);
        bundle.putLong("date_millis", post.dateMillis);
        bundle.putString("content", post.content);
        bundle.putString("format", post.format);
        bundle.putString("poster", post.poster);
        bundle.putString("thumb", post.thumb);
        bundle.putString("thumbFull", post.thumbFull);
        bundle.putString("stream_data", post.streamData);
        bundle.putString("b_url", post.url);
        bundle.putString("b_categories", post.categories);
        bundle.putString("b_tags", post.tags);
        bundle.putString("badge1", post.badge1);
        bundle.putString("badge2", post.badge2);
        bundle.putString("badge3", post.badge3);
        return bundle;
    }

    @NonNull
    @Override
    public final View onCreateView(
            @NonNull LayoutInflater inflater,
            @NonNull ViewGroup container,
            @NonNull Bundle savedInstanceState
    ) {
        View rootView = inflater.inflate(R.layout.fragment_mav_stag_grid, container, false);

        // Setup custom Swipe refresh layout

        @SuppressLint("CutPasteId")
        SwipeRefreshLayout swipeRefreshLayout =
                rootView.findViewById(R.id.swipe_refresh_layout_mav);
        recyclerView = rootView.findViewById(R.id.mav_stag_grid);
        progressBar = rootView.findViewById(R.id.progress_bar);
        emptyView = rootView.findViewById(R.id.empty_view);
        errorView = rootView.findViewById(R.id.error_view);
        this.swipeRefreshLayout = swipeRefreshLayout;

        swipeRefreshLayout.setEnabled(false);

        final ImageView emptyIcon = rootView.findViewById(R.id.empty_icon);
        // Set only when the layout has an empty_icon view.
        if (emptyIcon != null) {
            emptyIcon.setImageDrawable(DrawableLoader.getDrawable(requireActivity(), R.drawable.ic_tv_play_24dp));
        }

        adapter = new RecentPostsAdapter(requireContext(), this);

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // Undoes the registration made in onResume, so preference changes stop reaching this
        // fragment once its views are gone.
        PrefsStore.unregisterPrefsListener(requireContext(), refreshObserver);
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        PrefsStore.registerPrefsListener(requireContext(), refreshObserver);
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved only when a layout manager exists; the key must match the one read in
        // onViewStateRestored.
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable("parcelable.recycler.layout", listState);
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @NonNull Bundle arguments) {
        RecentPostsAdapter adapter = this.adapter;

        // No layout manager is set here; if the grid has none, its scroll state is neither saved
        // nor restored.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);

        // Init view model
        final var model = new ViewModelProvider(this);

        // The provider is scoped to this fragment, so a recreated view gets the same view model
        // while the fragment lives.
        final var viewModel = model.get(MavRecentViewModel.class);

        // Refresh mav posts
        if (PreferenceReader.getBoolean(requireContext(), 0, "is_recent_mav_refreshed", false)) {
            viewModel.loadPosts();
        } else {
            // Create the refresh request
            final var workRequest = new TaskRequest.Builder(MavPostRecentWorker.class)
                    .addTag("recent_mav_post_refresh_work")
                    .build();

            // Enqueue the refresh request
            TaskScheduler.getInstance(viewModel.getApplication().getApplicationContext())
                    .beginUniqueTask("name_recent_mav_refresh_work",
                            TaskPolicy.REPLACE,
                            workRequest)
                    .enqueue();
        }

        // Bound to the view lifecycle, so the observer stops with the view and a recreated view
        // does not leave a second one running.
        viewModel.posts.observe(getViewLifecycleOwner(), new RecentMavObserver(this, 5));

        // Get work info
        viewModel.taskScheduler.pruneFinished();
        // This tag must equal the one added to the refresh request, or the observer never sees
        // that task.
        final var workInfoLiveData = viewModel.taskScheduler.getTaskInfosByTag(
                "recent_mav_post_refresh_work"
        );

        // Observe work info
        workInfoLiveData.observe(getViewLifecycleOwner(), new LoadingObserver(this, viewModel));
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Null on a first creation, when there is no saved scroll state.
        if (savedInstanceState != null) {
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                Parcelable listState = savedInstanceState
                        .getParcelable("parcelable.recycler.layout");

                recyclerView.getLayoutManager().onRestoreInstanceState(listState);
            }
        }
    }


    /**
     * Picks the screen from the bundle. For format audio or video, in any letter case,
     * m_module_player selects the WEB, WEB_FS or YT players, and any other value selects the Exo
     * player; any other format opens the detail screen. Example: format "Video" with player "yt"
     * opens MavPlayerYoutubeWebActivity, and format "image" opens PostDetailActivity whatever the
     * player.
     */
    public final void openPostPlayer(Bundle postBundle) {
        final Intent intent = IntentFactory.bundleIntent("i_bundle", postBundle);

        // A missing format reads as the empty string, so it cannot throw here and falls through to
        // the detail screen.
        if (postBundle.getString("format", "").equalsIgnoreCase(
                "audio") ||
                postBundle.getString("format", "").equalsIgnoreCase(
                        "video"
                )) {
            // A missing player value also reads as empty and so falls through to the Exo player.
            String moduleFormat = postBundle.getString("m_module_player", "");

            if ("WEB".equalsIgnoreCase(moduleFormat)) {
                launchActivity(intent, MavPlayerWebActivity.class, postBundle);
            } else if ("WEB_FS".equalsIgnoreCase(moduleFormat)) {
                launchActivity(intent, ModuleWebViewActivity.class, postBundle);
            } else if ("YT".equalsIgnoreCase(moduleFormat)) {
                launchActivity(intent, MavPlayerYoutubeWebActivity.class, postBundle);
            } else {
                launchActivity(intent, MavPlayerExoActivity.class, postBundle);
            }
        } else {
            launchActivity(intent, PostDetailActivity.class, postBundle);
        }

        // Reset after every launch, so a null pendingBundle means no post is waiting.
        pendingBundle = null;
    }
}
