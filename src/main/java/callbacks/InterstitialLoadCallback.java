/*
 * Plugs the search screen into InterstitialKeeper, whose callback stores each loaded ad in the
 * screen's admobInterstitial field.
 */
package callbacks;

import com.normebex.app.ui.activities.youtube.YoutubeSearchActivity;

import app.auth.InterstitialKeeper;

/** Keeps the AdMob interstitial the YouTube search screen loaded, and tells the app how the load went. */
public final class InterstitialLoadCallback extends InterstitialKeeper {
    public final YoutubeSearchActivity activity;

    public InterstitialLoadCallback(YoutubeSearchActivity activity) {
        // The lambda captures the constructor parameter, since this.activity is not yet set.
        super(activity, ad -> activity.admobInterstitial = ad);
        this.activity = activity;
    }
}
