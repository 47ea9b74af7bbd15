/*
 * Shows search hits as post rows and passes row taps to a listener once initialize runs.
 */
package adapters;

import android.content.Context;

import app.adapter.PostRowAdapter;
import entities.ContentEntry;

/** The Mub search hits (MubPostSearchFragment): the module's own results and the web-search ones. */
public class SearchResultsAdapter extends PostRowAdapter<ContentEntry> {

    /** Receives a tap on a hit, with its position. */
    public interface Listener {
        void onResultClick(int position);
    }

    public final Listener listener;

    public SearchResultsAdapter(Context context, Listener listener) {
        // Hits are matched by postId alone.
        super(context, PostRowAdapter.<ContentEntry>diff(p -> p.postId));
        this.listener = listener;
    }

    /** Connects the row taps to the listener. */
    public final void initialize() {
        // Row and menu taps both report just the position; the menu flag is dropped.
        rowClickListener = (position, menu) -> {
            if (listener != null) listener.onResultClick(position);
        };
    }
}
