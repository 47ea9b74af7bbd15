/*
 * Wires recent Mav posts into StoredPostsAdapter, passing diff the postId and timestamp accessors,
 * MavRecentFragment.toBundle as the bundle builder, and the listener's openPostPlayer as the tap
 * target.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;

import app.home.MavRecentFragment;
import app.model.RecentMavPost;

/** The grid of recent Mav posts; a tap hands the post's bundle to the listener. */
public class RecentPostsAdapter extends StoredPostsAdapter<RecentMavPost> {

    public interface RecentPostsListener {
        /** Opens the tapped post (its bundle as MavRecentFragment.toBundle builds it). */
        void openPostPlayer(Bundle post);
    }

    public RecentPostsAdapter(Context context, RecentPostsListener listener) {
        super(context, diff(p -> p.postId, p -> p.timestamp), MavRecentFragment::toBundle, listener::openPostPlayer);
    }
}
