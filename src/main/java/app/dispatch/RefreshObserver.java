package app.dispatch;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import app.home.RelatedPostsFragment;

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
        if (infos == null || infos.isEmpty()) {
            return;
        }
        WorkInfo info = infos.get(0);
        boolean finished = info.getState().isFinished();
        boolean failed = info.getState() == WorkInfo.State.FAILED
                || info.getOutputData().getBoolean("is_has_failed", false);
        boolean empty = fragment.adapter == null || fragment.adapter.getItemCount() == 0;
        fragment.showState(!finished, failed, empty);
    }
}
