/*
 * Overrides only the screen choice of WebPlayerPanel, sending related posts through
 * IntentFactory.postScreenFor as WpPostDetailFragment does.
 */
package app.premium.dialog;

import android.os.Bundle;

import app.base.WebPlayerPanel;
import app.util.IntentFactory;

/** The side panel of PostPlayerYoutubeWebActivity (see WebPlayerPanel). */
public class YoutubeIframeFragment extends WebPlayerPanel {

    /** A related post opens in the Post screens too. */
    @Override
    public Class<?> screenFor(Bundle post) {
        return IntentFactory.postScreenFor(post);
    }
}
