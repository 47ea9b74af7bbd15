/*
 * Shows post bundles as thumbnail, title and date rows over a plain list that RowsAdapter replaces
 * whole. Rows read only string keys (title, date, thumb, poster), so a bundle missing any of them
 * still binds, with blanks. PostViewHolder is shared: PostListAdapter reuses create and bindOpen
 * for its own rows.
 */
package app.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.normebex.app.R;

/**
 * A list of posts given as post bundles (the keys BundleConverter writes): thumbnail, title and
 * date per row; a tap hands the row's bundle to the listener.
 */
public class PostBundleAdapter extends RowsAdapter<Bundle, PostBundleAdapter.PostViewHolder> {

    /** Receives the bundle of the tapped post. */
    public interface OnPostClickListener {
        void onPostClick(Bundle post);
    }

    public final OnPostClickListener listener;
    /**
     * When false, rows hide their titles; a change takes effect only on the next bind.
     */
    public boolean showTitles = true;

    public PostBundleAdapter(OnPostClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PostViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
        // The bundle is captured at bind time, so a tap delivers the post this row showed when it
        // was bound.
        final Bundle post = items.get(position);
        holder.bind(post, showTitles);
        holder.itemView.setOnClickListener(v -> {
            // A null listener leaves rows clickable but silent.
            if (listener != null) {
                listener.onPostClick(post);
            }
        });
    }

    /** One post row. */
    public static class PostViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumb;
        public final TextView title;
        public final TextView date;

        public PostViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.post_thumb);
            title = itemView.findViewById(R.id.post_title);
            date = itemView.findViewById(R.id.post_date);
        }

        /** A new item_module_post row for {@code parent}. */
        public static PostViewHolder create(ViewGroup parent) {
            return new PostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_post, parent, false));
        }

        /** Shows the post with its title; a tap hands the post to {@code listener}. */
        public void bindOpen(Bundle post, OnPostClickListener listener) {
            bind(post, true);
            // The tap calls the listener directly, so it must not be null here.
            itemView.setOnClickListener(v -> listener.onPostClick(post));
        }

        public void bind(Bundle post, boolean showTitle) {
            title.setText(post.getString("title", ""));
            title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            String dateText = post.getString("date", "");
            date.setText(dateText);
            // An empty date hides the date view instead of leaving a blank gap.
            date.setVisibility(TextUtils.isEmpty(dateText) ? View.GONE : View.VISIBLE);
            String image = post.getString("thumb", "");
            if (TextUtils.isEmpty(image)) {
                // Image choice runs thumb first, then poster, then the placeholder drawable; e.g.
                // an empty thumb with a set poster loads the poster.
                image = post.getString("poster", "");
            }
            if (TextUtils.isEmpty(image)) {
                thumb.setImageResource(R.drawable.placeholder_post);
            } else {
                // If Glide throws while starting the load, the placeholder is shown instead.
                try {
                    Glide.with(thumb).load(image).placeholder(R.drawable.placeholder_post).into(thumb);
                } catch (Exception e) {
                    thumb.setImageResource(R.drawable.placeholder_post);
                }
            }
        }
    }
}
