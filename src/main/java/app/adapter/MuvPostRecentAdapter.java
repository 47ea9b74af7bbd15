/*
 * Wires recent Muv posts into StoredPostsAdapter.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;

import app.muv.ui.MuvRecentPostsFragment;
import posts.MuvPost;

/** The grid of recent Muv posts; a tap hands the post's bundle to the listener. */
public class MuvPostRecentAdapter extends StoredPostsAdapter<MuvPost> {

    public interface OnItemClickListener {
        void openPost(Bundle post);
    }

    public MuvPostRecentAdapter(Context context, OnItemClickListener listener) {
        // Hands diff the id and timestamp accessors, MuvRecentPostsFragment.postToBundle as the
        // bundle builder, and the listener's openPost as the tap target.
        super(context, diff(p -> p.id, p -> p.timestamp), MuvRecentPostsFragment::postToBundle, listener::openPost);
    }
}
