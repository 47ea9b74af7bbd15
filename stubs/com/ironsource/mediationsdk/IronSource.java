// Stand-in for ironSource's com.ironsource.mediationsdk.IronSource: only the members this app
// calls. The settings do nothing; a banner or interstitial load reports no fill
// (IronSourceError 606 / 1158) to its listener on the main thread; the ready check is false; show
// does nothing.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

public final class IronSource {
    private static LevelPlayInterstitialListener interstitialListener;

    private IronSource() {}

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setUserId(String userId) {
    }

    public static void setConsent(boolean consent) {
    }

    public static void setMetaData(String key, String value) {
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    /** No advertising id is available here: an empty string, as the SDK gives then. */
    public static String getAdvertiserId(Context context) {
        return "";
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        loadBanner(banner, null);
    }

    public static void loadBanner(final IronSourceBannerLayout banner, String placementName) {
        if (banner == null) {
            return;
        }
        post(() -> {
            LevelPlayBannerListener listener = banner.getLevelPlayBannerListener();
            if (listener != null && !banner.isDestroyed()) {
                listener.onAdLoadFailed(new IronSourceError(IronSourceError.ERROR_BN_LOAD_NO_FILL,
                        "Banner - no fill"));
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            banner.markDestroyed();
        }
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        final LevelPlayInterstitialListener listener = interstitialListener;
        post(() -> {
            if (listener != null) {
                listener.onAdLoadFailed(new IronSourceError(IronSourceError.ERROR_IS_LOAD_NO_FILL,
                        "Interstitial - no fill"));
            }
        });
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    /**
     * The SDK reports a show with no ad ready through the listener's onAdShowFailed; neither
     * overload here calls any listener.
     */
    public static void showInterstitial() {
    }

    public static void showInterstitial(String placementName) {
    }

    public static void removeRewardedVideoListener() {
    }
}
