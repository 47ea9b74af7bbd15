/*
 * Shows a paged list of related PostRecord rows through an AsyncPagedListDiffer that the adapter
 * drives itself, so submitList, getItem and getItemCount all go through the differ. Rows are
 * diffed by postId, with timestamp and title as their content. Each bound row is turned into a
 * post bundle, and a tap or a long press reports the holder's current adapter position to the
 * listener.
 */
package app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PostBundleAdapter;
import app.adapter.StoredPostsAdapter;
import app.home.RelatedPostsFragment;
import app.model.PostRecord;

/** The related posts under a Mav player, paged; a tap (or long press: options) reports the row's position. */
public class PostAdapter extends RecyclerView.Adapter<PostBundleAdapter.PostViewHolder> {

    public interface OnPostClickListener {
        void onPostClick(int position);

        void onPostOptionsClick(int position);
    }

    public final Context context;
    public final OnPostClickListener listener;
    public final AsyncPagedListDiffer<PostRecord> differ;

    public PostAdapter(Context context, OnPostClickListener listener) {
        this.context = context;
        this.listener = listener;
        // The differ is handed this adapter, so it dispatches its computed insert, remove and
        // change events here; the list submitted later decides what getItemCount returns.
        this.differ = new AsyncPagedListDiffer<>(this, StoredPostsAdapter.<PostRecord>diff(p -> p.postId, p -> p.timestamp));
    }

    public void submitList(PagedList<PostRecord> list) {
        differ.submitList(list);
    }

    @NonNull
    @Override
    public PostBundleAdapter.PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PostBundleAdapter.PostViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull PostBundleAdapter.PostViewHolder holder, int position) {
        PostRecord item = differ.getItem(position);
        if (item == null) {
            // A null item is an unloaded placeholder, and the row keeps whatever it last showed.
            return;
        }
        Bundle post = RelatedPostsFragment.postToBundle(item);
        holder.bind(post, true);
        // The position is read when the click happens, not captured at bind time, so a row moved
        // by a later diff reports its current place; it can be RecyclerView.NO_POSITION while the
        // row is being removed.
        holder.itemView.setOnClickListener(v -> listener.onPostClick(holder.getBindingAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onPostOptionsClick(holder.getBindingAdapterPosition());
            // Returning true consumes the long press, so it is not also handled as a tap.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return differ.getItemCount();
    }
}
