// Stand-in for Meta Audience Network's com.facebook.ads.RewardedInterstitialAdListener.
package com.facebook.ads;

public interface RewardedInterstitialAdListener extends AdListener {
    void onRewardedInterstitialCompleted();

    void onRewardedInterstitialClosed();
}
