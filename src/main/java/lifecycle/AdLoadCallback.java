package lifecycle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.normebex.app.ui.activities.feed.EntryDetailActivity;

import app.auth.PrefsStore;

/** Keeps the AdMob interstitial the entry detail preloaded, and tells the app how the load went. */
public final class AdLoadCallback extends InterstitialAdLoadCallback {
    public final EntryDetailActivity activity;

    public AdLoadCallback(EntryDetailActivity activity) {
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
