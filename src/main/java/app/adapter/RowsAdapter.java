/*
 * Holds rows in one list owned by the adapter; every submit copies the given rows in and refreshes
 * the whole view.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** An adapter over a plain list of rows, replaced whole by submit. */
public abstract class RowsAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public final List<T> items = new ArrayList<>();

    /** Replaces the rows (null: none). */
    public void submit(List<? extends T> rows) {
        items.clear();
        if (rows != null) {
            items.addAll(rows);
        }
        // A full refresh with no diffing, so every visible row rebinds on each submit.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
