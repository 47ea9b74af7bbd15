// Stand-in for Start.io's com.startapp.sdk.ads.nativead.NativeAdDetails (one served native ad).
package com.startapp.sdk.ads.nativead;

import android.graphics.Bitmap;
import android.view.View;

public interface NativeAdDetails {
    String getTitle();

    String getDescription();

    String getCallToAction();

    Bitmap getImageBitmap();

    String getImageUrl();

    void registerViewForInteraction(View view);

    void unregisterView();
}
