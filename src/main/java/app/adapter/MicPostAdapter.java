/*
 * Pages Mic posts into post rows and passes row taps to a listener once initialize has run.
 */
package app.adapter;

import androidx.fragment.app.FragmentActivity;

import entity.MicPostEntity;

/** The posts of one Mic category (MicPostListFragment). */
public class MicPostAdapter extends PostRowAdapter<MicPostEntity> {

    /** Receives a tap on a post, with its position in the shown list (ad rows included). */
    public interface OnPostClickListener {
        void onPostClick(int position);
    }

    public final OnPostClickListener listener;

    public MicPostAdapter(FragmentActivity activity, OnPostClickListener listener) {
        // Posts are matched by post id and module id joined with a slash, e.g. post 7 in module 3
        // keys as "7/3".
        super(activity, PostRowAdapter.<MicPostEntity>diff(p -> p.postId + "/" + p.moduleId));
        this.listener = listener;
    }

    /** Connects the row taps to the listener. */
    public final void initialize() {
        // Row and menu taps both report only the position.
        rowClickListener = (position, menu) -> {
            if (listener != null) listener.onPostClick(position);
        };
    }
}
