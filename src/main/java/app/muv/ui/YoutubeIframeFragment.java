package app.muv.ui;

import app.base.WebPlayerPanel;

/** The side panel of MuvPlayerYoutubeWebActivity (see WebPlayerPanel). */
public class YoutubeIframeFragment extends WebPlayerPanel {
}
