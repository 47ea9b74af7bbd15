// Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.NativeAdView: the root of a
// native ad layout, with the asset-view registrations the app makes. No native ad is served, so
// it never holds one.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View v) {
    }

    public void setBodyView(View v) {
    }

    public void setCallToActionView(View v) {
    }

    public void setIconView(View v) {
    }

    public void setAdvertiserView(View v) {
    }

    public void setMediaView(MediaView v) {
    }

    /**
     * Ignored here; the SDK's registers the ad with this view for clicks and impressions.
     */
    public void setNativeAd(NativeAd ad) {
    }

    public void destroy() {
    }
}
