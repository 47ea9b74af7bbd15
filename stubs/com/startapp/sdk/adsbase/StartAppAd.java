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
import com.startapp.sdk.adsbase.adlisteners.VideoListener;
import com.startapp.sdk.adsbase.model.AdPreferences;

public class StartAppAd extends Ad {
    public static final String NO_FILL = "NO FILL";

    public enum AdMode {
        AUTOMATIC, FULLPAGE, OFFERWALL, REWARDED_VIDEO, VIDEO, OVERLAY
    }

    public StartAppAd(Context context) {
        super(context);
    }

    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }

    public boolean loadAd() {
        return loadAd(AdMode.AUTOMATIC, null, null);
    }

    public boolean loadAd(AdEventListener listener) {
        return loadAd(AdMode.AUTOMATIC, null, listener);
    }

    public boolean loadAd(AdMode mode) {
        return loadAd(mode, null, null);
    }

    public boolean loadAd(AdMode mode, AdEventListener listener) {
        return loadAd(mode, null, listener);
    }

    public boolean loadAd(AdMode mode, AdPreferences preferences, final AdEventListener listener) {
        setErrorMessage(NO_FILL);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onFailedToReceiveAd(StartAppAd.this);
            }
        });
        return true;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    public boolean showAd() {
        return false;
    }

    public boolean showAd(String adTag) {
        return false;
    }

    public boolean showAd(final AdDisplayListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.adNotDisplayed(StartAppAd.this));
        }
        return false;
    }

    public void setVideoListener(VideoListener listener) {
    }

    public void onBackPressed() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void close() {
    }
}
