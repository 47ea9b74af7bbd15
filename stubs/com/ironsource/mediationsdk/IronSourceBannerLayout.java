// Stand-in for ironSource's com.ironsource.mediationsdk.IronSourceBannerLayout: only the members
// this app calls. The layout is empty, GONE and measures 0x0 (the app's own listeners may set it
// VISIBLE only on a load, which never happens).
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private final Activity activity;
    private final ISBannerSize size;
    private LevelPlayBannerListener levelPlayBannerListener;
    private String placementName;
    private boolean destroyed;

    public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.activity = activity;
        this.size = size;
        setVisibility(View.GONE);
    }

    public Activity getActivity() {
        return activity;
    }

    public ISBannerSize getSize() {
        return size;
    }

    public String getPlacementName() {
        return placementName;
    }

    void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    void markDestroyed() {
        destroyed = true;
        levelPlayBannerListener = null;
        removeAllViews();
    }

    public LevelPlayBannerListener getLevelPlayBannerListener() {
        return levelPlayBannerListener;
    }

    public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
        this.levelPlayBannerListener = listener;
    }

    public void removeBannerListener() {
        this.levelPlayBannerListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
