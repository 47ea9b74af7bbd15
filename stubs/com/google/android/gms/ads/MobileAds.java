// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds: only the members this app
// calls. Initialising does nothing; no ad is ever served. The request configuration is kept.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {}

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        if (configuration != null) {
            requestConfiguration = configuration;
        }
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }
}
