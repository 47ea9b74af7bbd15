package app.base;

import android.os.Bundle;

/**
 * The side panel of a YouTube web player: the post's texts under the iframe (the native-ad slot of
 * the panel stays empty while no ad is served).
 */
public class WebPlayerPanel extends PostDetailBaseFragment {

    /** A post opened from the panel replaces the screen's post and reloads the iframe. */
    @Override
    public void openPost(Bundle bundle) {
        if (getActivity() instanceof WebPlayerBase) {
            WebPlayerBase activity = (WebPlayerBase) getActivity();
            activity.setBundle(bundle);
            activity.reloadPlayer();
            bind(bundle);
        }
    }

    @Override
    public void retry() {
        if (getActivity() instanceof WebPlayerBase) ((WebPlayerBase) getActivity()).reloadPlayer();
    }
}
