package app.premium.dialog;

import app.base.WebPlayerPanel;

/** The side panel of PostPlayerYoutubeWebActivity (see WebPlayerPanel). */
public class YoutubeIframeFragment extends WebPlayerPanel {
}
