/*
 * Supplies the Mic-specific parts of the shared post-detail screen: which related list to show,
 * and how opening a post or retrying reaches the host activity.
 */
package micposts;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.ads.RelatedMicFragment;
import app.base.PostDetailBaseFragment;

/** The detail of a Mic post under its ExoPlayer or web player. */
public class MicPostDetailFragment extends PostDetailBaseFragment {

    /** The hosting screen: loads the post again, or opens another post in place. */
    public interface Listener {
        void onRetry();

        void openPlayer(Bundle extras);
    }

    /** The Mic related list (RelatedPostsViewModel's, from MicPostRelatedWorker). */
    @Override
    public Fragment relatedList() {
        return new RelatedMicFragment();
    }

    @Override
    public void openPost(Bundle bundle) {
        // When the host isn't a Listener, or the fragment is detached and getActivity() is null,
        // the tap does nothing.
        if (getActivity() instanceof Listener) ((Listener) getActivity()).openPlayer(bundle);
    }

    @Override
    public void retry() {
        if (getActivity() instanceof Listener) ((Listener) getActivity()).onRetry();
    }
}
