// Stand-in for Start.io's com.startapp.sdk.adsbase.StartAppAd: only the members this app calls.
// No ad is ever served.
package com.startapp.sdk.adsbase;

public class StartAppAd {
    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }
}
