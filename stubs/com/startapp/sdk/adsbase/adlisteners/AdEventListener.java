// Stand-in for Start.io's com.startapp.sdk.adsbase.adlisteners.AdEventListener. In this build only
// onFailedToReceiveAd is ever called (no fill).
package com.startapp.sdk.adsbase.adlisteners;

import com.startapp.sdk.adsbase.Ad;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
