package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.normebex.app.R;

import java.util.ArrayList;
import java.util.List;

import app.model.MavPostEntity;

/** The posts of a Mav category list; a tap opens the post through the listener. */
public class PostListAdapter extends RecyclerView.Adapter<PostBundleAdapter.PostViewHolder> {

    /** The list screen: builds a post's bundle and opens it. */
    public interface Listener {
        @NonNull
        Bundle buildArguments(@NonNull MavPostEntity post);

        void openPost(Bundle post);
    }

    public final Context context;
    public final Listener listener;
    public final List<MavPostEntity> items = new ArrayList<>();

    public PostListAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Starts from an empty list; the rows arrive through submitList. */
    public void loadData() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Replaces the rows. */
    public void submitList(List<MavPostEntity> posts) {
        items.clear();
        if (posts != null) {
            items.addAll(posts);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PostBundleAdapter.PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PostBundleAdapter.PostViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_module_post, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PostBundleAdapter.PostViewHolder holder, int position) {
        final Bundle post = listener.buildArguments(items.get(position));
        holder.bind(post, true);
        holder.itemView.setOnClickListener(v -> listener.openPost(post));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
