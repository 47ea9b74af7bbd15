/*
 * Pages synced feed entries into a RecyclerView and keeps the row layout in step with a shared
 * preference. load reads the layout type and, for a fragment listener, subscribes to the
 * fragment's EntryViewModel. While the adapter is attached, a preference listener calls
 * setLayoutType, which swaps the layout manager and rebinds every row. Taps rebuild a bundle from
 * the entry and the fragment's own arguments.
 */
package app.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.normebex.app.R;

import app.auth.PrefsStore;
import app.viewmodel.EntryViewModel;
import entity.EntryColumns;
import entity.SyncEntry;

/**
 * The rows of a feed entry list: title, date and thumbnail (Glide), drawn after the pref
 * "entry_layout_type" (compact rows, large cards, a grid or a staggered grid). A tap hands the
 * entry's bundle (see {@link #toBundle}) to the listener.
 */
public class EntryListAdapter extends PagedListAdapter<SyncEntry, EntryListAdapter.EntryViewHolder> {

    /** The list screen that opens a tapped entry. */
    public interface Listener {
        void openEntry(Bundle bundle);
    }

    /**
     * Ids decide identity. Content compares title, thumbnail, date and the favorite and read
     * flags, so changes to other columns, such as content, don't rebind a row.
     */
    public static final DiffUtil.ItemCallback<SyncEntry> DIFF = new DiffUtil.ItemCallback<SyncEntry>() {
        @Override
        public boolean areItemsTheSame(@NonNull SyncEntry a, @NonNull SyncEntry b) {
            return a.id == b.id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull SyncEntry a, @NonNull SyncEntry b) {
            return TextUtils.equals(a.title, b.title) && TextUtils.equals(a.thumbnail, b.thumbnail)
                    && a.pubDate == b.pubDate && a.isFavorite == b.isFavorite && a.isRead == b.isRead;
        }
    };

    public final Activity activity;
    public final Listener listener;
    /**
     * Compact until load reads the preference; an unknown string gets card rows in a linear list.
     */
    public String layoutType = "layout_type_compact";
    public RecyclerView recyclerView;
    /** Follows "entry_layout_type" while the list is on screen (the toolbar's layout toggle). */
    public final SharedPreferences.OnSharedPreferenceChangeListener layoutListener = (prefs, key) -> {
        // Acts only when the stored type differs from the current one, so writing the same value
        // again causes no relayout.
        if ("entry_layout_type".equals(key) && !PrefsStore.getEntryLayoutType(EntryListAdapter.this.activity).equals(layoutType)) {
            setLayoutType(PrefsStore.getEntryLayoutType(EntryListAdapter.this.activity));
        }
    };

    public EntryListAdapter(Activity activity, Listener listener) {
        super(DIFF);
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Reads the layout type and, when the listener is a fragment, shows the entries of its
     * EntryViewModel (the one the fragment initialises with its arguments).
     */
    public final void load() {
        layoutType = PrefsStore.getEntryLayoutType(activity);
        // A listener that isn't a Fragment gets no data here; rows then come only from outside
        // submitList calls.
        if (listener instanceof Fragment) {
            Fragment fragment = (Fragment) listener;
            EntryViewModel viewModel = new ViewModelProvider(fragment).get(EntryViewModel.class);
            // getViewLifecycleOwner needs the fragment's view to exist, so load may only be called
            // while that view exists; updates stop when the view is destroyed.
            viewModel.entries.observe(fragment.getViewLifecycleOwner(), this::submitList);
        }
    }

    /** Switches the row layout and the list's layout manager. */
    public final void setLayoutType(String type) {
        // Null or empty falls back to compact: setLayoutType("") gives compact rows and a
        // LinearLayoutManager.
        layoutType = TextUtils.isEmpty(type) ? "layout_type_compact" : type;
        applyLayoutManager();
        // Every row is refreshed because moving between compact and the other types changes each
        // row's view type.
        notifyDataSetChanged();
    }

    public final void applyLayoutManager() {
        if (recyclerView == null) return;
        RecyclerView.LayoutManager manager;
        // Both grids use two columns; compact, large and unknown types use a vertical linear list.
        if ("layout_type_grid".equals(layoutType)) {
            manager = new GridLayoutManager(activity, 2);
        } else if ("layout_type_staggered_grid".equals(layoutType)) {
            manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        } else {
            manager = new LinearLayoutManager(activity);
        }
        recyclerView.setLayoutManager(manager);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Registered only while attached and unregistered on detach, so the preference listener
        // never outlives the list binding.
        PrefsStore.registerPrefsListener(activity, layoutListener);
        // Only the grid types replace the manager on attach; compact and large keep the
        // RecyclerView's current one.
        if (!"layout_type_compact".equals(layoutType) && !"layout_type_large".equals(layoutType)) {
            applyLayoutManager();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        PrefsStore.unregisterPrefsListener(activity, layoutListener);
        this.recyclerView = null;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is compact with item_entry; large, grid, staggered and unknown types all
        // share type 1 and item_entry_card.
        return "layout_type_compact".equals(layoutType) ? 0 : 1;
    }

    @NonNull
    @Override
    public EntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == 0 ? R.layout.item_entry : R.layout.item_entry_card, parent, false);
        return new EntryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EntryViewHolder holder, int position) {
        SyncEntry entry = getItem(position);
        // A null item is a paging placeholder: the recycled row is blanked and its click listener
        // removed, so it can't open an old entry.
        if (entry == null) {
            holder.title.setText(null);
            holder.date.setText(null);
            holder.thumbnail.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            return;
        }
        holder.bind(entry);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, since the bound one can be stale after list
            // changes; removed or placeholder rows ignore the tap.
            int row = holder.getBindingAdapterPosition();
            if (row == RecyclerView.NO_POSITION || getItem(row) == null) return;
            listener.openEntry(toBundle(getItem(row), row));
        });
    }

    /**
     * The entry bundle of the entry screens: position (the list's own "position" argument),
     * entry_id, post_id, title, b_url, thumb_url, is_open_in_browser (an entry with neither content
     * nor description), index (the row among the data), and the list's feed_id, cat_id,
     * is_category, feed_title, cat_title.
     */
    public final Bundle toBundle(SyncEntry entry, int index) {
        // Without a Fragment listener that has arguments, an empty bundle is read instead, so the
        // copied fields default to 0, -1, false or null.
        Bundle args = listener instanceof Fragment && ((Fragment) listener).getArguments() != null
                ? ((Fragment) listener).getArguments() : new Bundle();
        Bundle bundle = new Bundle();
        bundle.putInt("position", args.getInt("position"));
        bundle.putInt("entry_id", entry.id);
        // Both ids come from the same value, e.g. id 42 gives entry_id 42 and post_id "42".
        bundle.putString("post_id", String.valueOf(entry.id));
        bundle.putString("title", entry.title);
        bundle.putString("b_url", entry.link);
        bundle.putString("thumb_url", entry.thumbnail);
        // True only when content and description are both null or empty; either one present makes
        // it false.
        bundle.putBoolean("is_open_in_browser", TextUtils.isEmpty(entry.content) && TextUtils.isEmpty(entry.description));
        bundle.putInt("index", index);
        bundle.putInt("feed_id", args.getInt("feed_id", -1));
        bundle.putInt("cat_id", args.getInt("cat_id", -1));
        bundle.putBoolean("is_category", args.getBoolean("is_category"));
        bundle.putString("feed_title", args.getString("feed_title"));
        bundle.putString("cat_title", args.getString("cat_title"));
        return bundle;
    }

    public static class EntryViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView date;
        public final ImageView thumbnail;

        public EntryViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.entry_title);
            date = itemView.findViewById(R.id.entry_date);
            thumbnail = itemView.findViewById(R.id.entry_thumbnail);
        }

        /** Shows the entry's title, its date relative to now and its thumbnail (none: hidden). */
        public void bind(EntryColumns entry) {
            // Titles may hold HTML, which is parsed and flattened to plain text; a null title
            // shows as empty.
            title.setText(entry.title == null ? "" : HtmlCompat.fromHtml(entry.title, HtmlCompat.FROM_HTML_MODE_LEGACY).toString());
            // A date of zero or less shows nothing; otherwise the date is shown relative to now at
            // minute resolution, e.g. 90 seconds ago reads as 1 minute ago.
            date.setText(entry.pubDate > 0
                    ? DateUtils.getRelativeTimeSpanString(entry.pubDate, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
                    : "");
            if (TextUtils.isEmpty(entry.thumbnail)) {
                thumbnail.setVisibility(View.GONE);
            } else {
                thumbnail.setVisibility(View.VISIBLE);
                // An exception while starting the Glide load is ignored, so one bad thumbnail
                // can't break binding.
                try {
                    Glide.with(thumbnail).load(entry.thumbnail).into(thumbnail);
                } catch (Exception ignored) {
                }
            }
        }
    }
}
