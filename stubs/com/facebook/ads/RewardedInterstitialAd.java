// Stand-in for Meta Audience Network's com.facebook.ads.RewardedInterstitialAd: only the members this app calls.
// Every load reports AdError.NO_FILL to the listener on the main thread; isAdLoaded is false and
// show does nothing (returns false).
package com.facebook.ads;

import android.content.Context;

public class RewardedInterstitialAd implements Ad {
    private final String placementId;
    private RewardedInterstitialAdListener listener;
    private boolean destroyed;

    public RewardedInterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public RewardedInterstitialLoadAdConfigBuilder buildLoadAdConfig() {
        return new RewardedInterstitialLoadAdConfigBuilder();
    }

    @Override
    public void loadAd() {
        if (!destroyed) {
            NoFill.report(this, listener);
        }
    }

    public void loadAd(RewardedInterstitialLoadAdConfig config) {
        if (config != null && config.listener != null) {
            listener = config.listener;
        }
        loadAd();
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    @Override
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    @Override
    public boolean isAdInvalidated() {
        return destroyed;
    }

    public static final class RewardedInterstitialLoadAdConfig {
        final RewardedInterstitialAdListener listener;

        RewardedInterstitialLoadAdConfig(RewardedInterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static final class RewardedInterstitialLoadAdConfigBuilder {
        private RewardedInterstitialAdListener listener;

        public RewardedInterstitialLoadAdConfigBuilder withAdListener(RewardedInterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedInterstitialLoadAdConfig build() {
            return new RewardedInterstitialLoadAdConfig(listener);
        }
    }
}
