/*
 * Binds a ListAdapter of stored post rows to the shared post view holder. Each row is converted by
 * the Bundler into a post bundle at bind time, and the holder's tap calls the opener with that
 * bundle. Subclasses supply the diff callback, usually from the static diff factory, which
 * SavedPostsAdapter and PostAdapter also reuse.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import java.util.function.Function;
import java.util.function.ToLongFunction;

import entity.PostColumns;

/**
 * A list of stored posts (recent or saved rows) shown as item_module_post rows: each row is shown
 * through its post bundle, and a tap hands that bundle to the opener.
 */
public class StoredPostsAdapter<T extends PostColumns> extends ListAdapter<T, PostBundleAdapter.PostViewHolder> {

    /** Builds a row's post bundle. */
    public interface Bundler<T> {
        Bundle toBundle(T row);
    }

    public final Context context;
    private final Bundler<T> bundler;
    private final PostBundleAdapter.OnPostClickListener opener;

    /**
     * Protected, so only subclasses or code in the same package construct it, each choosing its
     * own diff, bundler and opener.
     */
    protected StoredPostsAdapter(Context context, DiffUtil.ItemCallback<T> diff, Bundler<T> bundler,
                                 PostBundleAdapter.OnPostClickListener opener) {
        super(diff);
        this.context = context;
        this.bundler = bundler;
        this.opener = opener;
    }

    @NonNull
    @Override
    public PostBundleAdapter.PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PostBundleAdapter.PostViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull PostBundleAdapter.PostViewHolder holder, int position) {
        // getItem reads the current list, so the bundle is rebuilt on every bind; the bundler must
        // accept every row the list holds.
        holder.bindOpen(bundler.toBundle(getItem(position)), opener);
    }

    /** Rows are the same post when their keys match, and unchanged when row time and title match. */
    public static <E extends PostColumns> DiffUtil.ItemCallback<E> diff(Function<E, String> key, ToLongFunction<E> time) {
        return new DiffUtil.ItemCallback<E>() {
            @Override
            public boolean areItemsTheSame(@NonNull E a, @NonNull E b) {
                // String.valueOf turns a null key into "null", so two rows that both lack a key
                // count as the same item instead of throwing.
                return String.valueOf(key.apply(a)).equals(String.valueOf(key.apply(b)));
            }

            @Override
            public boolean areContentsTheSame(@NonNull E a, @NonNull E b) {
                // A null title likewise becomes "null". For example, rows with time 5 and titles
                // null and null are unchanged, while times 5 and 6 force a rebind.
                return time.applyAsLong(a) == time.applyAsLong(b) && String.valueOf(a.title).equals(String.valueOf(b.title));
            }
        };
    }
}
