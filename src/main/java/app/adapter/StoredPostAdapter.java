/*
 * A PostRowAdapter for any LinkedPost type that diffs rows by their id field and reports taps to
 * the given row click listener.
 */
package app.adapter;

import android.content.Context;

import entity.LinkedPost;

/** Saved posts of a module (Mic or Mub saved lists). */
public class StoredPostAdapter<T extends LinkedPost> extends PostRowAdapter<T> {

    public StoredPostAdapter(Context context, RowClickListener listener) {
        super(context, PostRowAdapter.<T>diff(p -> p.id));
        rowClickListener = listener;
    }
}
