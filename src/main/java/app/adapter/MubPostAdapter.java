/*
 * Pages cached Mub posts as post rows keyed by post id plus module id; the given listener receives
 * taps directly.
 */
package app.adapter;

import android.content.Context;

import entities.CachedPost;

/** The posts of one Mub category (PostListFragment). */
public class MubPostAdapter extends PostRowAdapter<CachedPost> {

    public MubPostAdapter(Context context, RowClickListener listener) {
        super(context, PostRowAdapter.<CachedPost>diff(p -> p.postId + "/" + p.moduleId));
        rowClickListener = listener;
    }
}
