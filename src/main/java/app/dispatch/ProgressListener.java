/*
 * Routes a LiveData change by kind. Kind 7 passes the work list to RelatedMicFragment. Every other
 * kind is treated as a RelatedPostsFragment page list, submitted to the adapter.
 */
package app.dispatch;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import java.util.List;

import app.ads.RelatedMicFragment;
import app.home.RelatedPostsFragment;
import app.model.PostRecord;

/**
 * Observer of the related lists under the players; kind says which:
 * 6: RelatedPostsFragment's related posts (a PagedList) go to its list; rows end the progress.
 * 7: RelatedMicFragment's load-more work (a WorkInfo list) drives its load-more button.
 */
public final class ProgressListener implements Observer<Object> {
    public final Object fragment;
    public final int kind;

    public ProgressListener(Object fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onChanged(Object value) {
        if (kind == 7) {
            ((RelatedMicFragment) fragment).onRelatedWork((List<WorkInfo>) value);
            return;
        }
        // Any kind but 7 falls through to here, so fragment must then be a RelatedPostsFragment.
        RelatedPostsFragment related = (RelatedPostsFragment) fragment;
        PagedList<PostRecord> posts = (PagedList<PostRecord>) value;
        if (related.adapter != null) {
            related.adapter.submitList(posts);
        }
        // Only a non-empty list turns the progress, error and empty views off; a null or empty
        // list leaves them as RefreshObserver last set them.
        if (posts != null && !posts.isEmpty()) {
            related.showState(false, false, false);
        }
    }
}
