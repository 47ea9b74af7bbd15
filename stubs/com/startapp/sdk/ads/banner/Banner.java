// Stand-in for Start.io's com.startapp.sdk.ads.banner.Banner: an empty view that takes no room and
// reports no fill on every load (see BannerBase).
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.content.Context;

public class Banner extends BannerBase {
    public Banner(Context context) {
        super(context, null);
    }

    public Banner(Activity activity) {
        super(activity, null);
    }

    public Banner(Context context, BannerListener listener) {
        super(context, listener);
    }

    public Banner(Activity activity, BannerListener listener) {
        super(activity, listener);
    }
}
