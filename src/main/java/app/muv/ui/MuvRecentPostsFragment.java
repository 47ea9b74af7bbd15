/*
 * Shows a grid of posts that MuvRecentPostsViewModel supplies, and opens a screen chosen by format
 * and player when one is tapped. onCreateView finds the views and builds the adapter, and
 * onViewCreated attaches it. onViewCreated then either has the view model read its table at once
 * or, when the stored flag "is_recent_muv_refreshed" is false, enqueues MuvPostRecentWorker to
 * fill the table first. Two LiveData sources drive the screen: the view model's list and the
 * worker's status, looked up by tag, whose end triggers another read. onResume re-registers the
 * preference listener and re-reads once a first list exists.
 */
package app.muv.ui;

import app.auth.PrefsStore;
import app.dispatch.FragmentObserver;
import app.ui.dialog.PrefChangeListener2;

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
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.normebex.app.R;
import com.normebex.app.service.modules.muv.MuvPostRecentWorker;
import com.normebex.app.ui.activities.modules.ModuleWebViewActivity;
import com.normebex.app.ui.activities.modules.PostDetailActivity;
import com.normebex.app.ui.activities.modules.muv.MuvPlayerExoActivity;
import com.normebex.app.ui.activities.modules.muv.MuvPlayerWebActivity;
import com.normebex.app.ui.activities.modules.muv.MuvPlayerYoutubeWebActivity;
import com.normebex.app.ui.view.AutoFitGridRecyclerView;

import app.adapter.MuvPostRecentAdapter;
import androidx.work.OneTimeWorkRequest;
import androidx.work.ExistingWorkPolicy;
import app.util.IntentFactory;
import androidx.work.WorkManager;
import posts.MuvPost;
import observers.RecentPostsObserver;
import androidx.work.WorkInfo;
import app.res.DrawableLoader;
import app.viewmodel.MuvRecentPostsViewModel;
import prefs.PrefsHelper;

public class MuvRecentPostsFragment extends BaseFragment implements MuvPostRecentAdapter.OnItemClickListener {


    /**
     * Created in onCreateView and attached to the grid in onViewCreated, which relies on that
     * order; showPosts hands it each new list.
     */
    public MuvPostRecentAdapter adapter;
    /**
     * Null until onCreateView runs, which is why the state save and restore hooks check it before
     * touching its layout manager.
     */
    public AutoFitGridRecyclerView postsGrid;
    /** The same grid, for the listeners that scroll it to the top. */
    public AutoFitGridRecyclerView recyclerView;
    public ProgressBar progressBar;
    public View emptyView;
    /**
     * openPost resets this to null after it starts a screen.
     */
    public Bundle pendingPostBundle = null;


    /**
     * Kept in a final field so that onResume and onDestroyView pass the same instance;
     * unregistering a different object would leave this one attached.
     */
    public final PrefChangeListener2 refreshListener = new PrefChangeListener2(this, 5);


    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.fragment_muv_post_search, viewgroup, false);
        postsGrid = view.findViewById(R.id.rvMuvList);
        recyclerView = postsGrid;
        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.empty_view);
        // The layout may lack this icon view, so a missing one is skipped rather than
        // dereferenced.
        ImageView emptyIcon = view.findViewById(R.id.empty_icon);
        if (emptyIcon != null) {
            emptyIcon.setImageDrawable(DrawableLoader.getDrawable(requireActivity(), R.drawable.ic_muv_96dp));
        }
        // The fragment itself is the adapter's click listener, which is where openPost is reached
        // from.
        adapter = new MuvPostRecentAdapter(requireContext(), this);
        return view;
    }

    @Override
    public final void onDestroyView()
    {
        // Runs before super while the fragment is still attached, because requireContext throws
        // once it is not.
        PrefsStore.unregisterPrefsListener(requireContext(), refreshListener);
        super.onDestroyView();
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // Hides the spinner whenever the fragment pauses so it is not left showing; the null check
        // covers a pause when no view was built.
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        PrefsStore.registerPrefsListener(requireContext(), refreshListener);
        // Back on screen after a first read: the table is read again, as a player may have changed it.
        MuvRecentPostsViewModel model = new ViewModelProvider(this).get(MuvRecentPostsViewModel.class);
        // While the value is still null, no list has arrived yet, so loading is left to
        // onViewCreated and the worker.
        if (model.refreshing.getValue() != null) model.refresh();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle)
    {
        if (postsGrid != null && postsGrid.getLayoutManager() != null) {
            // Stored under the key that onViewStateRestored reads back, so the grid returns at the
            // same scroll position.
            bundle.putParcelable("parcelable.recycler.layout", postsGrid.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle)
    {
        MuvPostRecentAdapter adapter = this.adapter;
        postsGrid.setItemAnimator(new DefaultItemAnimator());
        postsGrid.setVerticalScrollBarEnabled(true);
        postsGrid.setAdapter(adapter);
        postsGrid.setEmptyView(emptyView);
        MuvRecentPostsViewModel model = new ViewModelProvider(this).get(MuvRecentPostsViewModel.class);
        // Chooses the loading path. True means the table is already filled and is read at once.
        // False, which is also the default when the key was never written, starts the worker, and
        // the read waits for its end in onRecentWork.
        boolean refreshed = PrefsHelper.getBoolean(requireContext(), 0, "is_recent_muv_refreshed", false);
        if (refreshed) {
            model.refresh();
        } else {
            // The application context ties the work to the app rather than to this fragment's
            // lifetime.
            Context ctx = model.getApplication().getApplicationContext();
            OneTimeWorkRequest request =
                    (OneTimeWorkRequest) new OneTimeWorkRequest.Builder(MuvPostRecentWorker.class)
                            .addTag("recent_muv_post_refresh_work")
                            .build();
            // Unique work under one name with REPLACE: if a run with this name is still pending
            // when the view is built again, it is cancelled and this request takes its place. The
            // tag added above is what the observer at the end of this method watches.
            WorkManager
                    .getInstance(ctx)
                    .beginUniqueWork("name_recent_muv_refresh_work",
                            ExistingWorkPolicy.REPLACE,
                    request)
                            .enqueue();
        }
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        FragmentObserver observer = new FragmentObserver(this, 12);
        // Observed with the view's lifecycle owner, so the observer is dropped when the view is
        // destroyed and a new one is added for the next view.
        model.refreshing.observe(lifecycleOwner, observer);
        WorkManager wm = model.workManager;
        // Clears finished work records from WorkManager's store before the tag is observed.
        wm.pruneWork();
        wm.getWorkInfosByTagLiveData("recent_muv_post_refresh_work")
                .observe(getViewLifecycleOwner(), new RecentPostsObserver(this, 3, model));
    }

    @Override
    public final void onViewStateRestored(Bundle bundle)
    {
        super.onViewStateRestored(bundle);
        if (bundle != null && postsGrid != null && postsGrid.getLayoutManager() != null) {
            postsGrid.getLayoutManager().onRestoreInstanceState(bundle.getParcelable("parcelable.recycler.layout"));
        }
    }

    /** Lists the recent posts once the view model has read them. */
    public void showPosts(List<MuvPost> posts) {
        // Any list from the view model ends the loading display, even an empty one.
        progressBar.setVisibility(View.GONE);
        adapter.submitList(posts);
    }

    /** The progress shows while the recent worker runs; its end reloads the list. */
    public void onRecentWork(List<WorkInfo> infos, MuvRecentPostsViewModel model) {
        // When no work carries this tag, the progress bar is left as it is and nothing is
        // reloaded.
        if (infos == null || infos.isEmpty()) {
            return;
        }
        // Only the first entry is read. Example: ENQUEUED or RUNNING is not finished, so the bar
        // shows. SUCCEEDED, FAILED and CANCELLED all count as finished, so the bar hides and the
        // table is read again whether or not the worker succeeded.
        boolean finished = infos.get(0).getState().isFinished();
        progressBar.setVisibility(finished ? View.GONE : View.VISIBLE);
        if (finished) {
            model.refresh();
        }
    }

    /**
     * Expects a bundle shaped like postToBundle's output. The whole bundle rides in the intent
     * under "i_bundle" and is also passed to openActivity, with the base class's goHome flag
     * added.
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


    /**
     * Flattens a post into the keys that openPost reads. Bundle.getString with a default also
     * returns the default for a stored null, so a post whose format is null reads as "" and opens
     * PostDetailActivity. date_millis is the only key stored as a long.
     */
    public static Bundle postToBundle(MuvPost muvpost)
    {
        Bundle bundle = new Bundle();
        bundle.putString("post_id", muvpost.id);
        bundle.putString("m_module", muvpost.module);
        bundle.putString("m_module_player", muvpost.modulePlayer);
        bundle.putString("title", muvpost.title);
        bundle.putString("duration", muvpost.duration);
        bundle.putString("date", muvpost.date);
        bundle.putLong("date_millis", muvpost.dateMillis);
        bundle.putString("content", muvpost.content);
        bundle.putString("format", muvpost.format);
        bundle.putString("poster", muvpost.poster);
        bundle.putString("thumb", muvpost.thumb);
        bundle.putString("thumbFull", muvpost.thumbFull);
        bundle.putString("stream_data", muvpost.streamData);
        bundle.putString("b_url", muvpost.bUrl);
        bundle.putString("b_categories", muvpost.bCategories);
        bundle.putString("b_tags", muvpost.bTags);
        bundle.putString("badge1", muvpost.badge1);
        bundle.putString("badge2", muvpost.badge2);
        bundle.putString("badge3", muvpost.badge3);
        return bundle;
    }

}
