/*
 * Shows saved Mav posts from a paged list in the shared post row holder. Rows are diffed by post
 * id, and the timestamp and title decide whether a bound row must be redrawn. Binding turns each
 * row into its post bundle and wires a tap on the row to the listener's openPostPlayer.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;

import app.home.MavSavedFragment;
import app.model.SavedMavPost;

/** The paged list of saved Mav posts; a tap hands the post's bundle to the listener. */
public class SavedPostsAdapter extends PagedListAdapter<SavedMavPost, PostBundleAdapter.PostViewHolder> {

    public interface SavedPostsListener {
        /** Opens the tapped post (its bundle as MavSavedFragment.toBundle builds it). */
        void openPostPlayer(Bundle post);
    }

    public final Context context;
    public final SavedPostsListener listener;

    public SavedPostsAdapter(Context context, SavedPostsListener listener) {
        // Two rows are the same item when their postId strings match. Their contents count as
        // unchanged while timestamp and title both match, so a change to either rebinds the row.
        super(StoredPostsAdapter.diff(p -> p.postId, p -> p.timestamp));
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PostBundleAdapter.PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PostBundleAdapter.PostViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull PostBundleAdapter.PostViewHolder holder, int position) {
        SavedMavPost item = getItem(position);
        // A paged list yields null for positions whose page has not loaded yet. Such rows stay
        // unbound until the page arrives and the differ rebinds them.
        if (item != null) {
            holder.bindOpen(MavSavedFragment.toBundle(item), listener::openPostPlayer);
        }
    }
}
