/*
 * Hands InterstitialKeeper a setter that stores the ad it is given in the activity's
 * admobInterstitial field.
 */
package lifecycle;

import com.normebex.app.ui.activities.feed.EntryDetailActivity;

import app.auth.InterstitialKeeper;

/** Keeps the AdMob interstitial the entry detail loaded, and tells the app how the load went. */
public final class AdLoadCallback extends InterstitialKeeper {
    public final EntryDetailActivity activity;

    public AdLoadCallback(EntryDetailActivity activity) {
        super(activity, ad -> activity.admobInterstitial = ad);
        this.activity = activity;
    }
}
