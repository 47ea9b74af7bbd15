/*
 * Shows one YouTube tab's stored videos in a RecyclerView. The videos are read from youtubeItemDao
 * by the tab's module id on a private single-thread executor and handed to PostBundleAdapter on
 * the UI thread as Bundles built by toBundle(). The list is read on every onResume and again
 * whenever the unique work "kind_update_work" reports a finished state. A tap opens the player
 * with the tapped Bundle. The executor is shut down in onDestroy.
 */
package app.youtube;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.work.WorkManager;

import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.db.Tables;
import com.normebex.app.ui.activities.youtube.YoutubePlayerFsActivity;
import com.normebex.app.ui.view.RecyclerEmptyErrorView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.adapter.PostBundleAdapter;
import app.base.BaseFragment;

/**
 * A YouTube tab of the Mav home: the videos YoutubeKindDetailWorker stored for the tab (arguments
 * "kind_id" = the tab's module id, "unique_id", "is_channel"), read on resume and again when that
 * worker's unique work "kind_update_work" ends; a tap plays the video in YoutubePlayerFsActivity.
 */
public class YoutubeListFragment extends BaseFragment implements PostBundleAdapter.OnPostClickListener {

    public RecyclerEmptyErrorView recyclerView;
    public PostBundleAdapter adapter;
    /**
     * One background thread, so reads run in order and the last one's list is submitted last.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout supplies both the list (rvMavList) and the view shown while it is empty.
        View view = inflater.inflate(R.layout.fragment_module_search, container, false);
        recyclerView = view.findViewById(R.id.rvMavList);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new PostBundleAdapter(this);
        recyclerView.setAdapter(adapter);
        // RecyclerEmptyErrorView shows empty_view while the adapter holds no rows.
        recyclerView.setEmptyView(view.findViewById(R.id.empty_view));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The videos may be stored after this tab first read them: read again once that work ends.
        WorkManager.getInstance(requireContext()).getWorkInfosForUniqueWorkLiveData("kind_update_work")
                .observe(getViewLifecycleOwner(), infos -> {
                    // Only the first WorkInfo is checked. Any finished state rereads, including a
                    // failure or a cancellation.
                    if (infos != null && !infos.isEmpty() && infos.get(0).getState().isFinished()) {
                        readVideos();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads every time the tab comes back, so rows stored while it was hidden appear.
        readVideos();
    }

    /** Reads the tab's stored videos off the main thread and lists them. */
    private void readVideos() {
        // With no arguments, or no kind_id, the query runs for -1.
        final int kindId = getArguments() == null ? -1 : getArguments().getInt("kind_id", -1);
        final MyApplication app = (MyApplication) requireContext().getApplicationContext();
        executor.execute(() -> {
            final List<Bundle> rows = new ArrayList<>();
            try {
                // Each stored item becomes a Bundle through toBundle, in the order the DAO returns
                // them.
                for (Tables.YoutubeItem item : ((AppDatabase) app.getRepository().database).youtubeItemDao().getByModuleId(kindId)) {
                    rows.add(toBundle(item));
                }
            } catch (Exception ignored) {
                // No rows yet.
            }
            // Skips the submit if the fragment was detached while the read ran, since
            // getActivity() would then be null.
            if (isAdded() && getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (adapter != null) adapter.submit(rows);
                });
            }
        });
    }

    /** The post-bundle keys the rows and the player read. */
    public static Bundle toBundle(Tables.YoutubeItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("post_id", item.id);
        bundle.putString("title", item.title);
        bundle.putString("date", item.publishedAt);
        bundle.putLong("date_millis", item.publishedMillis);
        bundle.putString("thumb", item.thumbnailUrl);
        bundle.putString("duration", item.durationText);
        bundle.putString("b_url", "https://www.youtube.com/watch?v=" + item.id);
        return bundle;
    }

    @Override
    public void onPostClick(Bundle post) {
        Intent intent = new Intent(requireContext(), YoutubePlayerFsActivity.class);
        // The player receives the whole tapped Bundle under "i_bundle".
        intent.putExtra("i_bundle", post);
        openActivity(requireActivity(), intent, post);
    }

    @Override
    public void onDestroy() {
        // Stops the reading thread. Reads already queued still finish, but the isAdded check skips
        // their submit once the fragment is gone.
        executor.shutdown();
        super.onDestroy();
    }
}
