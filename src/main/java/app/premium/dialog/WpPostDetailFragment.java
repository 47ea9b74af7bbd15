/*
 * Supplies the three hooks its base detail fragment calls: which screen class a related post opens
 * in, how to open one, and how to retry.
 */
package app.premium.dialog;

import android.os.Bundle;

import app.base.AppContext;
import app.base.PostDetailBaseFragment;
import app.util.IntentFactory;

/** The detail of a "Post" under its ExoPlayer or web player. */
public class WpPostDetailFragment extends PostDetailBaseFragment {

    /** The hosting screen, which opens another post in place. */
    public interface ContentOpener {
        void openContent(Bundle bundle);
    }

    /** A related post opens in the Post screens too. */
    @Override
    public Class<?> screenFor(Bundle post) {
        return IntentFactory.postScreenFor(post);
    }

    @Override
    public void openPost(Bundle bundle) {
        // Opening is handed to the activity; if the activity is not a ContentOpener, the tap has
        // no effect.
        if (getActivity() instanceof ContentOpener) ((ContentOpener) getActivity()).openContent(bundle);
    }

    @Override
    public void retry() {
        // Retry reloads the activity's player, not this fragment's list, and only when the
        // activity is an AppContext.
        if (getActivity() instanceof AppContext) ((AppContext) getActivity()).reloadPlayer();
    }
}
