// Stand-in for Start.io's com.startapp.sdk.adsbase.StartAppAd (interstitial / rewarded): only the
// members this app calls. Every load reports no fill to the AdEventListener on the main thread;
// isReady is false; showAd shows nothing (returns false) and tells a display listener the ad was
// not displayed.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppAd extends Ad {
    /**
     * Start.io's AdMode has further modes, such as REWARDED_VIDEO; only AUTOMATIC exists here.
     */
    public enum AdMode {
        AUTOMATIC
    }

    public StartAppAd(Context context) {
        super(context);
    }

    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }

    public boolean loadAd(AdMode mode, final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onFailedToReceiveAd(this);
            }
        });
        return true;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    public boolean showAd(final AdDisplayListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.adNotDisplayed(this));
        }
        return false;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
