/*
 * Adapts PostRowAdapter to related posts. Rows are diffed by id and the menu button is turned on.
 * The single row click callback is split into the listener's two methods by its boolean flag: true
 * goes to onPostMenuClick, false to onPostClick.
 */
package app.adapters;

import androidx.fragment.app.FragmentActivity;

import app.adapter.PostRowAdapter;
import entity.PostRecord;

/** The related posts under a player (RelatedMicFragment), each with a menu button. */
public class RelatedPostAdapter extends PostRowAdapter<PostRecord> {

    public interface OnPostActionListener {
        void onPostClick(int position);

        void onPostMenuClick(int position);
    }

    public RelatedPostAdapter(FragmentActivity activity, OnPostActionListener listener) {
        super(activity, PostRowAdapter.<PostRecord>diff(p -> p.id));
        showMenu = true;
        rowClickListener = (position, menu) -> {
            if (menu) listener.onPostMenuClick(position);
            else listener.onPostClick(position);
        };
    }

    /** The post at a position, or null. */
    @Override
    public PostRecord getItem(int position) {
        return super.getItem(position);
    }
}
