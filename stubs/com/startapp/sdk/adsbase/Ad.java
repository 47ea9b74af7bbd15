// Stand-in for Start.io's com.startapp.sdk.adsbase.Ad: the base of the full-screen and native ads.
package com.startapp.sdk.adsbase;

import android.content.Context;

public abstract class Ad {
    protected final Context context;

    protected Ad(Context context) {
        this.context = context;
    }

    /**
     * Always false here, while Start.io reports whether the ad has loaded.
     */
    public boolean isReady() {
        return false;
    }
}
