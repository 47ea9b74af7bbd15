/*
 * WorkManager observer that mirrors the first WorkInfo's state onto the related list's load-more
 * bar: visible while not finished, gone once finished.
 */
package app.observers;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import app.home.RelatedPostsFragment;

/** Shows the related list's load-more bar while its next page is asked for (kind 2). */
public final class LoadMoreObserver implements Observer<List<WorkInfo>> {
    public final RelatedPostsFragment fragment;
    public final int kind;

    public LoadMoreObserver(RelatedPostsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        // A null bar means there is no view to update yet, so the change is ignored.
        if (infos == null || infos.isEmpty() || fragment.loadMoreBar == null) {
            return;
        }
        boolean finished = infos.get(0).getState().isFinished();
        fragment.loadMoreBar.setVisibility(finished ? View.GONE : View.VISIBLE);
    }
}
