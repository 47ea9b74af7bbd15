/*
 * Hands InterstitialKeeper a setter that stores the ad it is given in the pager activity's
 * admobInterstitial field.
 */
package listeners;

import com.normebex.app.ui.activities.feed.EntryDetailsActivity;

import app.auth.InterstitialKeeper;

/** Keeps the AdMob interstitial the entry pager loaded, and tells the app how the load went. */
public final class InterstitialLoadCallback extends InterstitialKeeper {
    public final EntryDetailsActivity activity;

    public InterstitialLoadCallback(EntryDetailsActivity activity) {
        super(activity, ad -> activity.admobInterstitial = ad);
        this.activity = activity;
    }
}
