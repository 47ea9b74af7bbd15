// Stand-in for Start.io's com.startapp.sdk.ads.banner.BannerListener. In this build only
// onFailedToReceiveAd is ever called (no fill).
package com.startapp.sdk.ads.banner;

import android.view.View;

public interface BannerListener {
    void onReceiveAd(View banner);

    void onFailedToReceiveAd(View banner);

    void onImpression(View banner);

    void onClick(View banner);
}
