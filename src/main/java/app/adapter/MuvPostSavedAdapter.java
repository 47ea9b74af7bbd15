package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.normebex.app.R;

import app.muv.ui.MuvSavedPostsFragment;
import posts.MuvSavedPost;

/** The grid of saved Muv posts; a tap hands the post's bundle to the listener. */
public class MuvPostSavedAdapter extends ListAdapter<MuvSavedPost, PostBundleAdapter.PostViewHolder> {

    public interface OnItemClickListener {
        void openPost(android.os.Bundle post);
    }

    public final Context context;
    public final OnItemClickListener listener;

    public MuvPostSavedAdapter(Context context, OnItemClickListener listener) {
        super(new DiffUtil.ItemCallback<MuvSavedPost>() {
            @Override
            public boolean areItemsTheSame(@NonNull MuvSavedPost a, @NonNull MuvSavedPost b) {
                return a.id.equals(b.id);
            }

            @Override
            public boolean areContentsTheSame(@NonNull MuvSavedPost a, @NonNull MuvSavedPost b) {
                return a.timestamp == b.timestamp && String.valueOf(a.title).equals(String.valueOf(b.title));
            }
        });
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PostBundleAdapter.PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PostBundleAdapter.PostViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_module_post, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PostBundleAdapter.PostViewHolder holder, int position) {
        final android.os.Bundle post = MuvSavedPostsFragment.postToBundle(getItem(position));
        holder.bind(post, true);
        holder.itemView.setOnClickListener(v -> listener.openPost(post));
    }
}
