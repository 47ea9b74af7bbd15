/*
 * Turns each WorkInfo change of the related-posts refresh into a call to showState. It passes
 * whether the work is still running, whether it failed, and whether the view model holds no rows.
 */
package app.dispatch;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import java.util.List;

import app.home.RelatedPostsFragment;
import app.model.PostRecord;

/**
 * Follows the related posts' refresh work: progress while it runs; then the rows, the empty view
 * or (when it failed with no rows) the error view with its retry button.
 */
public final class RefreshObserver implements Observer<List<WorkInfo>> {
    public final RelatedPostsFragment fragment;

    public RefreshObserver(RelatedPostsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        // No work is known yet, so the current state stays.
        if (infos == null || infos.isEmpty()) {
            return;
        }
        // Only the first WorkInfo is read; later entries in the list are ignored.
        WorkInfo info = infos.get(0);
        boolean finished = info.getState().isFinished();
        // A failure is either the FAILED state or a finished run whose output data sets
        // "is_has_failed".
        boolean failed = info.getState() == WorkInfo.State.FAILED
                || info.getOutputData().getBoolean("is_has_failed", false);
        // The rows the list is given, not the adapter's count, which lags until its async diff lands.
        PagedList<PostRecord> posts = fragment.viewModel == null ? null : fragment.viewModel.relatedPosts.getValue();
        // A view model that is missing or not loaded yet counts as empty.
        boolean empty = posts == null || posts.isEmpty();
        // Example: running with no rows gives showState(true, false, true); succeeded with rows
        // gives (false, false, false).
        fragment.showState(!finished, failed, empty);
    }
}
