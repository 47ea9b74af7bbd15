/*
 * Shows saved mav posts in a vertical list and opens the player or detail screen for a chosen
 * post. onCreateView inflates the layout, finds the list, progress and empty views and builds the
 * adapter. onViewCreated attaches a linear layout manager and the adapter. It then loads posts
 * through the view model once a stored flag marks them refreshed, or else enqueues a uniquely
 * named refresh task, and observes both the posts and the tagged tasks. A
 * FragmentPreferenceListener of type 0, registered on each resume, opens pendingBundle through
 * openPostPlayer after the ad-closed key changes, and openPostPlayer then clears that bundle.
 */
package app.home;

import app.auth.PrefsStore;
import app.base.BaseFragment;
import app.adapter.SavedPostsAdapter;
import app.callbacks.ObserverDispatcher;
import app.listeners.RefreshPrefsListener;
import app.model.SavedMavPost;
import app.prefs.PreferenceReader;
import app.res.DrawableLoader;
import app.scheduler.TaskScheduler;
import app.util.IntentFactory;
import app.viewmodel.SavedMavViewModel;
import app.work.TaskPolicy;
import app.work.TaskRequest;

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
import androidx.recyclerview.widget.LinearLayoutManager;

import app.dispatch.PrivacyClickListener;

import com.normebex.app.R;
import com.normebex.app.service.modules.mav.MavPostSavedWorker;
import com.normebex.app.ui.activities.modules.ModuleWebViewActivity;
import com.normebex.app.ui.activities.modules.PostDetailActivity;
import com.normebex.app.ui.activities.modules.mav.MavPlayerExoActivity;
import com.normebex.app.ui.activities.modules.mav.MavPlayerWebActivity;
import com.normebex.app.ui.activities.modules.mav.MavPlayerYoutubeWebActivity;
import com.normebex.app.ui.view.RecyclerEmptyErrorView;

public class MavSavedFragment extends BaseFragment implements SavedPostsAdapter.SavedPostsListener {

    public static final int DEFAULT_INDEX = 0;

    public RecyclerEmptyErrorView recyclerView;
    public ProgressBar progressBar;
    public SavedPostsAdapter adapter;
    public View emptyView;

    /**
     * Set while a post waits for an interstitial ad to close; the preference listener checks that
     * it is non-null and non-empty before opening it.
     */
    public Bundle pendingBundle = null;

    /**
     * Type 0 routes changes to this fragment; the final field lets onResume and onDestroyView use
     * the same instance.
     */
    public final FragmentPreferenceListener refreshObserver = new FragmentPreferenceListener(this, 0);

    /**
     * Builds the bundle that openPostPlayer reads, under the same keys as the recent-posts
     * fragment, with the date stored both as text and as a long.
     */
    public static Bundle toBundle(SavedMavPost post) {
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
    public final View onCreateView(@NonNull LayoutInflater inflater,
                  @NonNull ViewGroup container,
                  @NonNull Bundle savedInstanceState) {
        // If this layout lacks rvMavList, recyclerView stays null and onViewCreated throws on its
        // first call to it.
        View rootView = inflater.inflate(R.layout.fragment_module_search, container, false);

        recyclerView = rootView.findViewById(R.id.rvMavList);
        progressBar = rootView.findViewById(R.id.progress_bar);
        emptyView = rootView.findViewById(R.id.empty_view);
        final ImageView emptyIcon = rootView.findViewById(R.id.empty_icon);

        if (emptyIcon != null) {
            emptyIcon.setImageDrawable(DrawableLoader.getDrawable(requireActivity(), R.drawable.ic_tv_play_24dp));
        }

        adapter = new SavedPostsAdapter(requireContext(), this);

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // Removes the listener added in onResume, so ad-closed events no longer reach a fragment
        // without views.
        PrefsStore.unregisterPrefsListener(requireContext(), refreshObserver);
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        PrefsStore.registerPrefsListener(requireContext(), refreshObserver);
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        // Scroll state is stored under the key that onViewStateRestored reads back.
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable("parcelable.recycler.layout", listState);
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @NonNull Bundle arguments) {
        SavedPostsAdapter adapter = this.adapter;

        // Set here because onViewStateRestored runs after onViewCreated and restores scroll state
        // only when a layout manager exists.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setAdapter(adapter);

        recyclerView.setEmptyView(emptyView);

        // Init view model
        final var model = new ViewModelProvider(this);

        final var viewModel = model.get(SavedMavViewModel.class);

        // A true flag loads the stored posts directly; false or unset enqueues the refresh task,
        // whose tag the task observer below queries.
        if (PreferenceReader.getBoolean(requireContext(), 0, "is_saved_mav_refreshed", false)) {
            viewModel.loadPosts();
        } else {
            // Create the refresh request
            final var workRequest = new TaskRequest.Builder(MavPostSavedWorker.class)
                    .addTag("saved_mav_post_refresh_work")
                    .build();

            // Enqueue the refresh request
            TaskScheduler.getInstance(viewModel.getApplication().getApplicationContext())
                    .beginUniqueTask("name_saved_mav_refresh_work",
                            TaskPolicy.REPLACE,
                            workRequest)
                    .enqueue();
        }

        // Bound to the view lifecycle, so it stops with the view and recreating the view does not
        // leave an older observer running.
        viewModel.posts.observe(getViewLifecycleOwner(), new PrivacyClickListener(this, 4));

        // Get work info
        viewModel.taskScheduler.pruneFinished();
        // Must equal the tag on the refresh request above.
        final var workInfoLiveData = viewModel.taskScheduler.getTaskInfosByTag(
                "saved_mav_post_refresh_work"
        );

        // Observe work info
        workInfoLiveData.observe(getViewLifecycleOwner(), new ObserverDispatcher(this, 4, viewModel));
    }


    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Null on a first creation, when there is nothing to restore.
        if (savedInstanceState != null) {
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                Parcelable listState = savedInstanceState
                        .getParcelable("parcelable.recycler.layout");

                recyclerView.getLayoutManager().onRestoreInstanceState(listState);
            }
        }
    }


    /**
     * Same screen choice as in the recent-posts fragment. Example: format "audio" with player
     * "WEB_FS" opens ModuleWebViewActivity, while an empty player value opens
     * MavPlayerExoActivity.
     */
    public final void openPostPlayer(Bundle postBundle) {
        final Intent intent = IntentFactory.bundleIntent("i_bundle", postBundle);

        // Add go-home flag to Intent extra
        intent.putExtra("is_go_home", goHome);

        if (postBundle.getString("format", "").equalsIgnoreCase(
                "audio") ||
                postBundle.getString("format", "").equalsIgnoreCase(
                        "video"
                )) {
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

        // With the bundle cleared, a repeated ad-closed event fails the listener's null check and
        // opens nothing a second time.
        pendingBundle = null;
    }
}
