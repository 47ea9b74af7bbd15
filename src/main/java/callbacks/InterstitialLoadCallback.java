package callbacks;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.normebex.app.ui.activities.youtube.YoutubeSearchActivity;

import app.auth.PrefsStore;

/** Keeps the AdMob interstitial the YouTube search screen loaded, and tells the app how the load went. */
public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final YoutubeSearchActivity activity;

    public InterstitialLoadCallback(YoutubeSearchActivity activity) {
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
