/*
 * Each emission replaces the adapter's list with the view model's latest read of the category's
 * posts, and may end the list's loading state.
 */
package app.state;

import androidx.lifecycle.Observer;

import java.util.List;

import app.home.MavListFragment;
import app.model.MavPostEntity;

/**
 * Hands a Mav category's posts to MavListFragment's list (kind 3) as the view model reads them;
 * the list then shows its rows, or its empty view once loading has stopped.
 */
public final class ModuleStateObserver implements Observer<List<MavPostEntity>> {
    public final MavListFragment fragment;
    public final int kind;

    public ModuleStateObserver(MavListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onChanged(List<MavPostEntity> posts) {
        // The adapter can be missing while the view is not built; the list is then dropped, not
        // queued.
        if (fragment.listAdapter != null) {
            fragment.listAdapter.submitList(posts);
        }
        // An empty or null list does not stop loading, so the list keeps its loading state until a
        // read returns at least one post.
        if (fragment.listView != null && posts != null && !posts.isEmpty()) {
            fragment.listView.stopLoading();
        }
    }
}
