/*
 * Shows MavRecentFragment's recent posts. Every change hides the progress bar and submits the list
 * to the grid adapter.
 */
package app.dispatch;

import android.view.View;

import androidx.lifecycle.Observer;

import java.util.List;

import app.home.MavRecentFragment;
import app.model.RecentMavPost;

/**
 * Hands the recent Mav posts to MavRecentFragment's grid (its empty view shows when there are
 * none). Only kind 5 (the recent grid) exists.
 */
public final class RecentMavObserver implements Observer<List<RecentMavPost>> {
    public final MavRecentFragment fragment;
    public final int kind;

    public RecentMavObserver(MavRecentFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onChanged(List<RecentMavPost> posts) {
        // The spinner hides on the first delivery, even when the list is empty.
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
        if (fragment.adapter != null) {
            // A null adapter drops this list; submitList otherwise diffs it against the rows
            // already shown.
            fragment.adapter.submitList(posts);
        }
    }
}
