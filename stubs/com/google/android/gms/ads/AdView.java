// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView: an empty banner that takes
// no room and reports no fill on every load (see BaseAdView).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
