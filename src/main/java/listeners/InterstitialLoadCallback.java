package listeners;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.normebex.app.ui.activities.feed.EntryDetailsActivity;

import app.auth.PrefsStore;

/** Keeps the AdMob interstitial the entry pager preloaded, and tells the app how the load went. */
public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final EntryDetailsActivity activity;

    public InterstitialLoadCallback(EntryDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd ad) {
        activity.admobInterstitial = ad;
        PrefsStore.notifyInterstitialAdLoaded(activity);
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError error) {
        activity.admobInterstitial = null;
        PrefsStore.notifyInterstitialAdFailed(activity);
    }
}
