/*
 * Lists Mav category posts using PostBundleAdapter's row view, converting each entity to a bundle
 * through the listener at bind time.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

import app.model.MavPostEntity;

/** The posts of a Mav category list; a tap opens the post through the listener. */
public class PostListAdapter extends RowsAdapter<MavPostEntity, PostBundleAdapter.PostViewHolder> {

    /** The list screen: builds a post's bundle and opens it. */
    public interface Listener {
        @NonNull
        Bundle buildArguments(@NonNull MavPostEntity post);

        void openPost(Bundle post);
    }

    public final Context context;
    public final Listener listener;

    public PostListAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Starts from an empty list; the rows arrive through submitList. */
    public void loadData() {
        // Clears the rows; submit treats null as an empty list.
        submit(null);
    }

    /** Replaces the rows. */
    public void submitList(List<MavPostEntity> posts) {
        // The posts are copied into the adapter's list, so later edits to the passed list show
        // only after the next submit.
        submit(posts);
    }

    @NonNull
    @Override
    public PostBundleAdapter.PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PostBundleAdapter.PostViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull PostBundleAdapter.PostViewHolder holder, int position) {
        // buildArguments runs on every bind, so a row rebound after scrolling gets a fresh bundle,
        // and the tap opens the bundle built for that bind.
        holder.bindOpen(listener.buildArguments(items.get(position)), listener::openPost);
    }
}
