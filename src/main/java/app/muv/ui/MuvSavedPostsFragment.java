/*
 * Shows a grid of posts that MuvSavedPostsViewModel supplies and opens a screen for the tapped
 * one, using the same flow as the recent-posts screen but with saved-post keys. On first view, the
 * stored flag "is_saved_muv_refreshed" decides between reading the table now and enqueuing
 * MuvPostSavedWorker under a unique name and tag. Each list the view model posts goes straight to
 * showPosts. The worker's status, observed by tag, drives the progress bar and triggers a re-read
 * when the run ends. The preference listener is registered on every resume and removed with the
 * view, and the grid's scroll position goes through the saved state bundle.
 */
package app.muv.ui;

import app.auth.PrefsStore;
import app.home.PrefChangeListener;

import base.BaseFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.List;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.normebex.app.R;
import com.normebex.app.service.modules.muv.MuvPostSavedWorker;
import com.normebex.app.ui.activities.modules.ModuleWebViewActivity;
import com.normebex.app.ui.activities.modules.PostDetailActivity;
import com.normebex.app.ui.activities.modules.muv.MuvPlayerExoActivity;
import com.normebex.app.ui.activities.modules.muv.MuvPlayerWebActivity;
import com.normebex.app.ui.activities.modules.muv.MuvPlayerYoutubeWebActivity;
import com.normebex.app.ui.view.AutoFitGridRecyclerView;

import app.adapter.MuvPostSavedAdapter;
import androidx.work.OneTimeWorkRequest;
import androidx.work.ExistingWorkPolicy;
import app.util.IntentFactory;
import androidx.work.WorkManager;
import observers.SavedPostsObserver;
import androidx.work.WorkInfo;
import posts.MuvSavedPost;
import app.res.DrawableLoader;
import app.viewmodel.MuvSavedPostsViewModel;
import prefs.PrefsHelper;

public class MuvSavedPostsFragment extends BaseFragment implements MuvPostSavedAdapter.OnItemClickListener {


    /**
     * Built in onCreateView and attached in onViewCreated, so that order must hold.
     */
    public MuvPostSavedAdapter adapter;
    /**
     * Null before onCreateView, hence the null checks in the state save and restore hooks.
     */
    public AutoFitGridRecyclerView postsGrid;
    public ProgressBar progressBar;
    public View emptyView;
    /**
     * Reset to null by openPost after it starts a screen.
     */
    public Bundle pendingPostBundle = null;

    /**
     * One final instance, so that unregistering in onDestroyView matches what onResume registered.
     */
    public final PrefChangeListener refreshListener
            = new PrefChangeListener(this, 1);


    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.fragment_muv_post_search, viewgroup, false);
        postsGrid = view.findViewById(R.id.rvMuvList);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.empty_view);
        ImageView emptyIcon = view.findViewById(R.id.empty_icon);
        // The empty icon is optional in the layout, and a missing view is simply skipped.
        if (emptyIcon != null) {
            emptyIcon.setImageDrawable(DrawableLoader.getDrawable(requireActivity(), R.drawable.ic_muv_96dp));
        }
        // The fragment is the adapter's click listener.
        adapter = new MuvPostSavedAdapter(requireContext(), this);
        return view;
    }

    @Override
    public final void onDestroyView()
    {
        // Unregisters while still attached, before super, since requireContext throws on a
        // detached fragment.
        PrefsStore.unregisterPrefsListener(requireContext(), refreshListener);
        super.onDestroyView();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        PrefsStore.registerPrefsListener(requireContext(), refreshListener);
        // Back on screen after a first read: the table is read again, as a player may have changed it.
        MuvSavedPostsViewModel model = new ViewModelProvider(this).get(MuvSavedPostsViewModel.class);
        // A null value means no list has been posted yet, so this resume leaves loading to
        // onViewCreated and the worker.
        if (model.refreshing.getValue() != null) model.refresh();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle)
    {
        if (postsGrid != null && postsGrid.getLayoutManager() != null) {
            // Saved under the same key that onViewStateRestored reads back.
            bundle.putParcelable("parcelable.recycler.layout", postsGrid.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle)
    {
        MuvPostSavedAdapter adapter = this.adapter;
        postsGrid.setItemAnimator(new DefaultItemAnimator());
        postsGrid.setVerticalScrollBarEnabled(true);
        postsGrid.setAdapter(adapter);
        postsGrid.setEmptyView(emptyView);
        MuvSavedPostsViewModel model = new ViewModelProvider(this).get(MuvSavedPostsViewModel.class);
        // False, which is also the default for a key never written, means the table has not been
        // filled yet. The worker runs first and onSavedWork reads the table once the worker ends;
        // true reads the table straight away.
        boolean refreshed = PrefsHelper.getBoolean(requireContext(), 0, "is_saved_muv_refreshed", false);
        if (refreshed) {
            model.refresh();
        } else {
            // The application context keeps the request independent of this fragment's lifetime.
            Context ctx = model.getApplication().getApplicationContext();
            OneTimeWorkRequest request =
                    (OneTimeWorkRequest) new OneTimeWorkRequest.Builder(MuvPostSavedWorker.class)
                            .addTag("saved_muv_post_refresh_work")
                            .build();
            // REPLACE under one unique name cancels a still-pending run of this name and enqueues
            // this one in its place. The tag is what the observer below watches.
            WorkManager
                    .getInstance(ctx)
                    .beginUniqueWork("name_saved_muv_refresh_work", ExistingWorkPolicy.REPLACE, request)
                    .enqueue();
        }
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        // Each list the view model posts goes directly to showPosts, which hides the progress bar
        // and submits the list.
        Observer<List<MuvSavedPost>> observer = this::showPosts;
        // Bound to the view's lifecycle, so the observer is removed with the view and added again
        // for the next one.
        model.refreshing.observe(lifecycleOwner, observer);
        WorkManager wm = model.workManager;
        // Finished work records are cleared from WorkManager's store before the tag is observed.
        wm.pruneWork();
        wm.getWorkInfosByTagLiveData("saved_muv_post_refresh_work")
                .observe(getViewLifecycleOwner(), new SavedPostsObserver(this, 2, model));
    }

    @Override
    public final void onViewStateRestored(Bundle bundle)
    {
        super.onViewStateRestored(bundle);
        if (bundle != null && postsGrid != null && postsGrid.getLayoutManager() != null) {
            postsGrid.getLayoutManager().onRestoreInstanceState(bundle.getParcelable("parcelable.recycler.layout"));
        }
    }

    /**
     * Uses a bundle from postToBundle. A missing or null "format" becomes "", which routes to
     * PostDetailActivity.
     */
    public final void openPost(Bundle bundle)
    {
        Intent intent = IntentFactory.createWithBundle("i_bundle", bundle);
        intent.putExtra("is_go_home", goHome);
        // A missing "format" reads as "". Non-video posts open the detail screen. Video posts pick a
        // player by m_module_player, ignoring case; any other or missing value falls through to
        // the Exo player.
        if (!bundle.getString("format", "").equalsIgnoreCase("video")) {
            openActivity(intent, PostDetailActivity.class, bundle);
        } else if ("WEB".equalsIgnoreCase(bundle.getString("m_module_player", ""))) {
            openActivity(intent, MuvPlayerWebActivity.class, bundle);
        } else if ("WEB_FS".equalsIgnoreCase(bundle.getString("m_module_player", ""))) {
            openActivity(intent, ModuleWebViewActivity.class, bundle);
        } else if ("YT".equalsIgnoreCase(bundle.getString("m_module_player", ""))) {
            openActivity(intent, MuvPlayerYoutubeWebActivity.class, bundle);
        } else {
            openActivity(intent, MuvPlayerExoActivity.class, bundle);
        }
        pendingPostBundle = null;
    }

    /** Lists the saved posts once the view model has read them. */
    public void showPosts(List<MuvSavedPost> posts) {
        progressBar.setVisibility(View.GONE);
        adapter.submitList(posts);
    }

    /** The progress shows while the saved worker runs; its end reloads the list. */
    public void onSavedWork(List<WorkInfo> infos, MuvSavedPostsViewModel model) {
        // An empty or null result means no work with this tag exists, so nothing changes.
        if (infos == null || infos.isEmpty()) {
            return;
        }
        // Only the first entry counts. Example: RUNNING keeps the bar visible. SUCCEEDED, FAILED
        // or CANCELLED hide it and trigger a re-read of the table, even after a failed run.
        boolean finished = infos.get(0).getState().isFinished();
        progressBar.setVisibility(finished ? View.GONE : View.VISIBLE);
        if (finished) {
            model.refresh();
        }
    }

    /**
     * Copies a saved post into the keys that openPost reads. A null string field is stored as
     * null, and getString with a default turns that null back into the default.
     */
    public static Bundle postToBundle(MuvSavedPost muvsavedpost)
    {
        Bundle bundle = new Bundle();
        bundle.putString("post_id", muvsavedpost.id);
        bundle.putString("m_module", muvsavedpost.module);
        bundle.putString("m_module_player", muvsavedpost.modulePlayer);
        bundle.putString("title", muvsavedpost.title);
        bundle.putString("duration", muvsavedpost.duration);
        bundle.putString("date", muvsavedpost.date);
        bundle.putLong("date_millis", muvsavedpost.dateMillis);
        bundle.putString("content", muvsavedpost.content);
        bundle.putString("format", muvsavedpost.format);
        bundle.putString("poster", muvsavedpost.poster);
        bundle.putString("thumb", muvsavedpost.thumb);
        bundle.putString("thumbFull", muvsavedpost.thumbFull);
        bundle.putString("stream_data", muvsavedpost.streamData);
        bundle.putString("b_url", muvsavedpost.bUrl);
        bundle.putString("b_categories", muvsavedpost.bCategories);
        bundle.putString("b_tags", muvsavedpost.bTags);
        bundle.putString("badge1", muvsavedpost.badge1);
        bundle.putString("badge2", muvsavedpost.badge2);
        bundle.putString("badge3", muvsavedpost.badge3);
        return bundle;
    }

    /** Kind-free marker the preference listener reads. */
    public static final int DEFAULT_FLAG = 0;
}
