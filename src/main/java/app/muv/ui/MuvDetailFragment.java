/*
 * Routes the detail screen's open and retry actions to the hosting activity when it implements
 * MuvDetailListener. Otherwise both do nothing.
 */
package app.muv.ui;

import android.os.Bundle;

import app.base.PostDetailBaseFragment;

/** The detail of a Muv post under its ExoPlayer or web player. */
public class MuvDetailFragment extends PostDetailBaseFragment {

    /** The hosting screen: loads the post again, or opens another post in place. */
    public interface MuvDetailListener {
        void onReload();

        void openExoPlayer(Bundle bundle);
    }

    @Override
    public void openPost(Bundle bundle) {
        // When the host is of another type, the request is dropped without notice.
        if (getActivity() instanceof MuvDetailListener) ((MuvDetailListener) getActivity()).openExoPlayer(bundle);
    }

    @Override
    public void retry() {
        if (getActivity() instanceof MuvDetailListener) ((MuvDetailListener) getActivity()).onReload();
    }
}
