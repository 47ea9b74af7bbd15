/*
 * Binds paged posts that share PostColumns to the item_module_post row, with subclasses choosing
 * the item key through diff. Taps go through report, which reads the holder's position at tap time
 * and forwards it with a menu flag to rowClickListener. Placeholders bind as blank rows with the
 * placeholder image.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.normebex.app.R;

import java.util.function.Function;

import entity.PostColumns;

/**
 * Paged list of module posts (Mic, Mub, saved, search, related): one row per post with its
 * thumbnail, title, date or duration and first badge. A tap reports the row's position in the
 * list the RecyclerView shows (ad rows included), a tap on the menu button the same position.
 */
public abstract class PostRowAdapter<T extends PostColumns> extends PagedListAdapter<T, PostRowAdapter.PostHolder> {

    /** Receives row taps; menu is true for the row's menu button. */
    public interface RowClickListener {
        void onRowClick(int position, boolean menu);
    }

    public final Context context;
    /**
     * Set by subclasses or callers; while it is null, taps are ignored.
     */
    public RowClickListener rowClickListener;
    /**
     * Controls the menu button's visibility on each bind; changing it updates rows only when they
     * rebind.
     */
    public boolean showMenu;

    protected PostRowAdapter(Context context, DiffUtil.ItemCallback<T> diff) {
        super(diff);
        this.context = context;
    }

    /** The post at a position of this adapter, or null (a placeholder or out of range). */
    public final T getPost(int position) {
        // Out-of-range positions return null before getItem is reached, e.g. -1 or getItemCount()
        // itself.
        if (position < 0 || position >= getItemCount()) return null;
        return getItem(position);
    }

    @NonNull
    @Override
    public PostHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_post, parent, false);
        return new PostHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PostHolder holder, int position) {
        T post = getItem(position);
        holder.title.setText(post != null && post.title != null ? post.title : "");
        // The meta text prefers duration, then date, then empty; e.g. a post with duration "12:30"
        // and a date shows "12:30".
        String meta = post == null ? "" : !TextUtils.isEmpty(post.duration) ? post.duration : (post.date != null ? post.date : "");
        holder.date.setText(meta);
        // Badge and menu views may be absent from the layout, so each is null-checked before use.
        if (holder.badge != null) {
            boolean hasBadge = post != null && !TextUtils.isEmpty(post.badge1);
            holder.badge.setVisibility(hasBadge ? View.VISIBLE : View.GONE);
            holder.badge.setText(hasBadge ? post.badge1 : "");
        }
        // Thumb is preferred and poster is the fallback; if both are empty, the placeholder is set
        // directly.
        String thumb = post == null ? null : !TextUtils.isEmpty(post.thumb) ? post.thumb : post.poster;
        if (!TextUtils.isEmpty(thumb)) {
            try {
                // An exception thrown while starting the load falls back to the placeholder.
                Glide.with(context).load(thumb).placeholder(R.drawable.placeholder_post).into(holder.thumb);
            } catch (Exception e) {
                holder.thumb.setImageResource(R.drawable.placeholder_post);
            }
        } else {
            holder.thumb.setImageResource(R.drawable.placeholder_post);
        }
        holder.itemView.setOnClickListener(v -> report(holder, false));
        if (holder.menu != null) {
            holder.menu.setVisibility(showMenu ? View.VISIBLE : View.GONE);
            holder.menu.setOnClickListener(v -> report(holder, true));
        }
    }

    private void report(PostHolder holder, boolean menu) {
        // getAbsoluteAdapterPosition gives the position in the RecyclerView's outermost adapter,
        // which can differ from this adapter's own index when it is wrapped, so getPost may need a
        // mapped position.
        int position = holder.getAbsoluteAdapterPosition();
        // NO_POSITION means the row is being removed or laid out anew; such taps are dropped.
        if (position != RecyclerView.NO_POSITION && rowClickListener != null) {
            rowClickListener.onRowClick(position, menu);
        }
    }

    public static final class PostHolder extends RecyclerView.ViewHolder {
        public final ImageView thumb;
        public final TextView title;
        public final TextView date;
        public final TextView badge;
        public final View menu;

        public PostHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.post_thumb);
            title = view.findViewById(R.id.post_title);
            date = view.findViewById(R.id.post_date);
            badge = view.findViewById(R.id.post_badge);
            menu = view.findViewById(R.id.post_menu);
        }
    }

    /** A diff over a row key and the shown columns. */
    public static <E extends PostColumns> DiffUtil.ItemCallback<E> diff(Function<E, String> key) {
        return new DiffUtil.ItemCallback<E>() {
            @Override
            public boolean areItemsTheSame(@NonNull E a, @NonNull E b) {
                // Items match on the key the subclass supplies; TextUtils.equals treats two null
                // keys as equal.
                return TextUtils.equals(key.apply(a), key.apply(b));
            }

            @Override
            public boolean areContentsTheSame(@NonNull E a, @NonNull E b) {
                // Duration and poster aren't compared, so a change to either alone doesn't rebind
                // an existing row.
                return TextUtils.equals(a.title, b.title) && TextUtils.equals(a.thumb, b.thumb)
                        && TextUtils.equals(a.date, b.date) && TextUtils.equals(a.badge1, b.badge1);
            }
        };
    }
}
