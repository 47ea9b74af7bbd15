// Stand-in for Start.io's com.startapp.sdk.ads.nativead.StartAppNativeAd: only the members this app
// calls. Every load reports no fill to the AdEventListener on the main thread; the list of native
// ads stays empty.
package com.startapp.sdk.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.ArrayList;

public class StartAppNativeAd extends Ad {
    public StartAppNativeAd(Context context) {
        super(context);
    }

    public boolean loadAd(AdEventListener listener) {
        return loadAd(new NativeAdPreferences(), listener);
    }

    public boolean loadAd(NativeAdPreferences preferences, final AdEventListener listener) {
        setErrorMessage(StartAppAd.NO_FILL);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onFailedToReceiveAd(StartAppNativeAd.this);
            }
        });
        return true;
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return new ArrayList<>();
    }

    public ArrayList<NativeAdDetails> getNativeAds(String tag) {
        return new ArrayList<>();
    }
}
