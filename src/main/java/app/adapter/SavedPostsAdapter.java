package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;

import com.normebex.app.R;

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
        super(new DiffUtil.ItemCallback<SavedMavPost>() {
            @Override
            public boolean areItemsTheSame(@NonNull SavedMavPost a, @NonNull SavedMavPost b) {
                return String.valueOf(a.postId).equals(String.valueOf(b.postId));
            }

            @Override
            public boolean areContentsTheSame(@NonNull SavedMavPost a, @NonNull SavedMavPost b) {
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
        SavedMavPost item = getItem(position);
        if (item == null) {
            return;
        }
        final Bundle post = MavSavedFragment.toBundle(item);
        holder.bind(post, true);
        holder.itemView.setOnClickListener(v -> listener.openPostPlayer(post));
    }
}
