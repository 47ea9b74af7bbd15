// Stand-in for Meta Audience Network's com.facebook.ads.RewardedInterstitialAd: only the type, which
// the app names for a field that it never sets; no member is called.
package com.facebook.ads;

public class RewardedInterstitialAd {
}
