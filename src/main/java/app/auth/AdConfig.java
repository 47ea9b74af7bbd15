/*
 * Static pass-throughs that give the module detail screens their ad type, network choices and unit
 * ids. No field keeps a copy, so every call asks RemoteConfig again and the caller gets whatever
 * value RemoteConfig returns at that moment.
 */
package app.auth;

/**
 * The ad settings of the module detail screens, by the names their callers use. The values are
 * the app's remote settings: each getter is the RemoteConfig getter of the same name.
 */
public final class AdConfig {

    /**
     * Holds only static getters, so it is never instantiated.
     */
    private AdConfig() {}

    /** Milliseconds to wait before banners come back after a temporary hide. */
    public static long getOnShowBannerDelayMillis() {
        return RemoteConfig.getOnShowBannerDelayMillis();
    }

    /** "rectangle" or "native"; anything else shows no ad block. */
    public static String getDefaultAdTypeModuleDetail() {
        return RemoteConfig.getDefaultAdTypeModuleDetail();
    }

    /** "admob", "facebook" or "startIO". */
    public static String getDefaultNativeAdsModuleDetail() {
        return RemoteConfig.getDefaultNativeAdsModuleDetail();
    }

    /**
     * Returned as RemoteConfig gives it, with no check for null or empty; callers that pass it on
     * to an SDK get exactly that value.
     */
    public static String getAdmobNativeModuleDetailId() {
        return RemoteConfig.getAdmobNativeModuleDetailId();
    }

    public static String getFacebookNativeId() {
        return RemoteConfig.getFacebookNativeId();
    }

    /** "admob", "facebook", "ironSource" or "startIO". */
    public static String getDefaultBannerAdsRectangleModuleDetail() {
        return RemoteConfig.getDefaultBannerAdsRectangleModuleDetail();
    }

    public static String getAdmobBannerRectangleModuleDetailId() {
        return RemoteConfig.getAdmobBannerRectangleModuleDetailId();
    }

    public static String getFacebookBannerRectangleId() {
        return RemoteConfig.getFacebookBannerRectangleId();
    }

    public static String getIronSourceBannerRectangleId() {
        return RemoteConfig.getIronSourceBannerRectangleId();
    }
}
