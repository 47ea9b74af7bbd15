/*
 * Shows a banner container once the ad mediation SDK reports that a banner has loaded. The layout
 * passed to the constructor is made visible in onAdLoaded, and every other callback does nothing.
 */
package app.auth;

import android.view.View;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public final class BannerLoadListener implements LevelPlayBannerListener {
    public final RelativeLayout layout;

    public BannerLoadListener(RelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAdLoaded(AdInfo adInfo) {
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * A failed load leaves the layout's visibility unchanged, so a container that was hidden
     * before stays hidden and takes no space.
     */
    @Override public void onAdLoadFailed(IronSourceError error) {}
    @Override public void onAdScreenPresented(AdInfo adInfo) {}
    @Override public void onAdScreenDismissed(AdInfo adInfo) {}
    @Override public void onAdClicked(AdInfo adInfo) {}
    @Override public void onAdLeftApplication(AdInfo adInfo) {}
}
