// Stand-in for Meta Audience Network's com.facebook.ads.AdView (banner): only the members this app
// calls. The view is empty, GONE and measures 0x0; every load reports AdError.NO_FILL to the
// listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private final NoFill<AdListener> noFill = new NoFill<>(this);

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setVisibility(View.GONE);
    }

    public LoadAdConfig<AdListener> buildLoadAdConfig() {
        return new LoadAdConfig<>();
    }

    public void loadAd(LoadAdConfig<AdListener> config) {
        // Always reports no fill here, whereas the SDK's loadAd requests a banner and shows it.
        noFill.load(config);
    }

    @Override
    public void destroy() {
        noFill.destroy();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
