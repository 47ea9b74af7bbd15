// Stand-in for Start.io's com.startapp.sdk.ads.banner.BannerBase, the base of Banner and Mrec.
// The view is empty, GONE and measures 0x0; it loads when it is attached (as the SDK's banners
// do) or on loadAd, and every load reports no fill to the BannerListener on the main thread.
// showBanner/hideBanner only record the wish: nothing is ever drawn.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class BannerBase extends RelativeLayout {
    private BannerListener listener;
    private boolean shown = true;
    private boolean loadedOnAttach;

    protected BannerBase(Context context, BannerListener listener) {
        super(context);
        this.listener = listener;
        setVisibility(View.GONE);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final BannerListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l != null) {
                l.onFailedToReceiveAd(this);
            }
        });
    }

    /**
     * Start.io loads an ad of the given size in dp; here the size is ignored and the load reports
     * no fill like loadAd().
     */
    public void loadAd(int widthDp, int heightDp) {
        loadAd();
    }

    public void showBanner() {
        shown = true;
    }

    public void hideBanner() {
        shown = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!loadedOnAttach) {
            loadedOnAttach = true;
            loadAd();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
