/*
 * Works only when hosted by a WebPlayerBase; under any other activity both actions do nothing.
 * openPost starts the screen chosen by screenFor with the post as i_bundle, carries the host's
 * go-home flag as is_go_home, and finishes the current activity. retry reloads the host's player.
 */
package app.base;

import android.os.Bundle;

import com.normebex.app.R;

import app.util.IntentFactory;

/**
 * The side panel of a YouTube web player: the post's texts and related posts under the iframe
 * (the native-ad slot of the panel stays empty while no ad is served).
 */
public class WebPlayerPanel extends PostDetailBaseFragment {

    /**
     * A post of the related list for the in-app player goes to its ExoPlayer screen, which takes
     * this screen's place (as the web players hand a post on): the iframe plays YouTube only.
     */
    @Override
    public void openPost(Bundle bundle) {
        if (getActivity() instanceof WebPlayerBase) {
            WebPlayerBase activity = (WebPlayerBase) getActivity();
            activity.startActivity(IntentFactory.create("i_bundle", bundle).setClass(activity, screenFor(bundle))
                    .putExtra("is_go_home", activity.isGoHome));
            // Using the stay animation on both sides makes the switch between screens look like a
            // change in place.
            activity.overridePendingTransition(R.anim.stay, R.anim.stay);
            activity.finish();
        }
    }

    @Override
    public void retry() {
        if (getActivity() instanceof WebPlayerBase) ((WebPlayerBase) getActivity()).reloadPlayer();
    }
}
