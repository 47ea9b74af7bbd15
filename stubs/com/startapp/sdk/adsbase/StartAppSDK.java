// Stand-in for Start.io's com.startapp.sdk.adsbase.StartAppSDK: only the members this app calls.
// The settings are accepted and do nothing; no ad is ever served.
package com.startapp.sdk.adsbase;

import android.content.Context;

public final class StartAppSDK {
    private StartAppSDK() {}

    public static void setTestAdsEnabled(boolean enabled) {
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }

    public static void enableReturnAds(boolean enabled) {
    }
}
