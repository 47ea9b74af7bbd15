/*
 * Makes a banner container visible when the ad mediation SDK reports a loaded banner or a
 * presented ad screen. The layout comes from the constructor, and the remaining callbacks do
 * nothing.
 */
package app.auth;

import android.view.View;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public final class ShowOnLoadBannerListener implements LevelPlayBannerListener {
    public final RelativeLayout layout;

    public ShowOnLoadBannerListener(RelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAdLoaded(AdInfo adInfo) {
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing here hides the layout, so after a failure it keeps its previous visibility, and once
     * shown it stays shown through dismissal.
     */
    @Override public void onAdLoadFailed(IronSourceError error) {}
    @Override public void onAdScreenPresented(AdInfo adInfo) {
        layout.setVisibility(View.VISIBLE);
    }
    @Override public void onAdScreenDismissed(AdInfo adInfo) {}
    @Override public void onAdClicked(AdInfo adInfo) {}
    @Override public void onAdLeftApplication(AdInfo adInfo) {}
}
