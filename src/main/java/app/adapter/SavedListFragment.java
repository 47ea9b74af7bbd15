/*
 * Shows a module's saved posts from the database as a paged list, with subclasses choosing the
 * module name and the query. onCreateView builds the list and its empty and error panels.
 * onViewCreated starts the paged LiveData, which feeds the adapter and ends the loading state. A
 * tap looks up the post by position, turns it into a bundle and hands it to PostStore.open with
 * the module name.
 */
package app.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.ui.view.RecyclerEmptyErrorView;

import app.tasks.PostStore;
import entity.LinkedPost;

/**
 * The saved posts of a module (written when a post is saved from its player or the post menu),
 * newest first; an empty list shows the empty panel. A tap opens the post.
 */
public abstract class SavedListFragment<T extends LinkedPost> extends Fragment {
    public RecyclerEmptyErrorView recyclerView;
    public StoredPostAdapter<T> adapter;
    public LiveData<PagedList<T>> posts;
    /** The post waiting to open (after an interstitial); null when none. */
    public Bundle pendingBundle;

    /** "MIC" or "MUB". */
    protected abstract String module();

    protected abstract DataSource.Factory<Integer, T> source(AppDatabase db);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_module_post_list, container, false);
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipe_refresh_layout_mav);
        // Pull-to-refresh is turned off; the list changes only through the observed LiveData.
        swipe.setEnabled(false);
        recyclerView = root.findViewById(R.id.mav_list);
        View empty = root.findViewById(R.id.empty_view);
        TextView emptyMsg = root.findViewById(R.id.empty_msg);
        if (emptyMsg != null) emptyMsg.setText(R.string.micmub_no_saved_posts);
        // The adapter reports a position and a menu flag; both kinds of tap open the post.
        adapter = new StoredPostAdapter<>(requireContext(), (position, menu) -> openAt(position));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(empty);
        recyclerView.setErrorView(root.findViewById(R.id.error_view));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppDatabase db = (AppDatabase) ((MyApplication) requireContext().getApplicationContext()).getRepository().database;
        // Pages of 20 without placeholders, so every loaded position holds a real post.
        PagedList.Config config = new PagedList.Config.Builder().setPageSize(20).setEnablePlaceholders(false).build();
        posts = new LivePagedListBuilder<>(source(db), config).build();
        posts.observe(getViewLifecycleOwner(), list -> {
            adapter.submitList(list);
            // Called after each delivered list, the first one included.
            recyclerView.stopLoading();
        });
    }

    public final void openAt(int position) {
        T post = adapter.getPost(position);
        // A position with no post, such as one out of range, opens nothing.
        if (post == null) return;
        openPost(post.toBundle(post.id, post.bUrl, post.bCategories, post.bTags));
    }

    /** Opens a post bundle and clears the pending one. */
    public void openPost(Bundle post) {
        // pendingBundle is cleared on every open, whichever post is opened.
        pendingBundle = null;
        PostStore.open(this, module(), post);
    }
}
