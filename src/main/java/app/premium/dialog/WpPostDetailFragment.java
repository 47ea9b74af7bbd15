package app.premium.dialog;

import android.os.Bundle;

import app.base.PostDetailBaseFragment;

/** The detail of a "Post" under its ExoPlayer or web player. */
public class WpPostDetailFragment extends PostDetailBaseFragment {

    /** The hosting screen, which opens another post in place. */
    public interface ContentOpener {
        void openContent(Bundle bundle);
    }

    @Override
    public void openPost(Bundle bundle) {
        if (getActivity() instanceof ContentOpener) ((ContentOpener) getActivity()).openContent(bundle);
    }

    @Override
    public void retry() {
        if (getActivity() instanceof app.base.AppContext) ((app.base.AppContext) getActivity()).reloadPlayer();
    }
}
