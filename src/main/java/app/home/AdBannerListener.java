package app.home;

import app.feed.ui.BannerAdCallback;

/** How a banner row of the mav list wraps its AdView: the same medium-rectangle row as the feed list's. */
public final class AdBannerListener extends BannerAdCallback {
}
