// Stand-in for Start.io's com.startapp.sdk.ads.nativead.NativeAdPreferences.
package com.startapp.sdk.ads.nativead;

import com.startapp.sdk.adsbase.model.AdPreferences;

public class NativeAdPreferences extends AdPreferences {
    private int adsNumber = 1;
    private boolean autoBitmapDownload;

    /**
     * Start.io loads this many native ads; here the count is stored and never read.
     */
    public NativeAdPreferences setAdsNumber(int adsNumber) {
        this.adsNumber = adsNumber;
        return this;
    }

    public NativeAdPreferences setAutoBitmapDownload(boolean auto) {
        this.autoBitmapDownload = auto;
        return this;
    }
}
