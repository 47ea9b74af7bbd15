/*
 * An AdMob load callback that hands the result to a screen's Keeper and then reports the outcome
 * to PrefsStore. The screen constructs one for each load and passes its Keeper.
 */
package app.auth;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * An AdMob interstitial load of a screen: the loaded ad (null when the load failed) goes to the
 * screen's keeper, and the app is told how the load went.
 */
public class InterstitialKeeper extends InterstitialAdLoadCallback {

    /** Keeps the screen's interstitial (null: none). */
    public interface Keeper {
        void keep(InterstitialAd ad);
    }

    private final Context context;
    private final Keeper keeper;

    public InterstitialKeeper(Context context, Keeper keeper) {
        this.context = context;
        this.keeper = keeper;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd ad) {
        // The ad reaches the keeper before PrefsStore is told, so anything reacting to that notice
        // finds the screen already holding the ad.
        keeper.keep(ad);
        PrefsStore.notifyInterstitialAdLoaded(context);
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError error) {
        // The keeper receives null so it can drop an earlier ad; the failure notice to PrefsStore
        // follows.
        keeper.keep(null);
        PrefsStore.notifyInterstitialAdFailed(context);
    }
}
