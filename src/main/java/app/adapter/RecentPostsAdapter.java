package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.normebex.app.R;

import app.home.MavRecentFragment;
import app.model.RecentMavPost;

/** The grid of recent Mav posts; a tap hands the post's bundle to the listener. */
public class RecentPostsAdapter extends ListAdapter<RecentMavPost, PostBundleAdapter.PostViewHolder> {

    public interface RecentPostsListener {
        /** Opens the tapped post (its bundle as MavRecentFragment.toBundle builds it). */
        void openPostPlayer(Bundle post);
    }

    public final Context context;
    public final RecentPostsListener listener;

    public RecentPostsAdapter(Context context, RecentPostsListener listener) {
        super(new DiffUtil.ItemCallback<RecentMavPost>() {
            @Override
            public boolean areItemsTheSame(@NonNull RecentMavPost a, @NonNull RecentMavPost b) {
                return String.valueOf(a.postId).equals(String.valueOf(b.postId));
            }

            @Override
            public boolean areContentsTheSame(@NonNull RecentMavPost a, @NonNull RecentMavPost b) {
                return a.sameContent(b);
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
        final Bundle post = MavRecentFragment.toBundle(getItem(position));
        holder.bind(post, true);
        holder.itemView.setOnClickListener(v -> listener.openPostPlayer(post));
    }
}
