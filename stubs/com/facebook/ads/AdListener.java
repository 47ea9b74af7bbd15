// Stand-in for Meta Audience Network's com.facebook.ads.AdListener. Every load of these
// stand-ins ends in onError with AdError.NO_FILL.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
