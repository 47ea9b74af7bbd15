// Stand-in for Start.io's com.startapp.sdk.ads.banner.Mrec: an empty view that takes no room and
// reports no fill on every load (see BannerBase).
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.content.Context;

public class Mrec extends BannerBase {
    public Mrec(Context context) {
        super(context, null);
    }

    public Mrec(Activity activity) {
        super(activity, null);
    }

    public Mrec(Context context, BannerListener listener) {
        super(context, listener);
    }

    public Mrec(Activity activity, BannerListener listener) {
        super(activity, listener);
    }
}
