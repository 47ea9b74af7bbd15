/*
 * Wires saved Muv posts into StoredPostsAdapter.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;

import app.muv.ui.MuvSavedPostsFragment;
import posts.MuvSavedPost;

/** The grid of saved Muv posts; a tap hands the post's bundle to the listener. */
public class MuvPostSavedAdapter extends StoredPostsAdapter<MuvSavedPost> {

    public interface OnItemClickListener {
        void openPost(Bundle post);
    }

    public MuvPostSavedAdapter(Context context, OnItemClickListener listener) {
        // Hands diff the id and timestamp accessors, MuvSavedPostsFragment.postToBundle as the
        // bundle builder, and the listener's openPost as the tap target.
        super(context, diff(p -> p.id, p -> p.timestamp), MuvSavedPostsFragment::postToBundle, listener::openPost);
    }
}
