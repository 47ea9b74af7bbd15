package fragments;

import app.base.WebPlayerPanel;

/** The side panel of MubPlayerYoutubeWebActivity (see WebPlayerPanel). */
public class NativeAdListFragment extends WebPlayerPanel {
}
