// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds: only the members this app
// calls. Initialising and the request configuration do nothing; no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {}

    /**
     * Does nothing in this stub, unlike the SDK's.
     */
    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
