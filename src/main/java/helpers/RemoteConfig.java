/*
 * Static, stateless pass-throughs. Each getter returns exactly what the matching
 * app.auth.RemoteConfig getter returns, with no caching or defaults added here.
 */
package helpers;

/**
 * The YouTube search screen's names for the app's remote-config getters; each hands over to
 * app.auth.RemoteConfig, which holds the keys.
 */
public final class RemoteConfig {

    private RemoteConfig() {}

    /**
     * The six ad-unit getters differ only in the ad network and format they ask
     * app.auth.RemoteConfig for.
     */
    public static String defaultIronSourceInterstitialId() {
        return app.auth.RemoteConfig.getDefaultIronSourceInterstitialId();
    }

    public static String defaultAdmobInterstitialId() {
        return app.auth.RemoteConfig.getDefaultAdmobInterstitialId();
    }

    public static String defaultFacebookInterstitialId() {
        return app.auth.RemoteConfig.getDefaultFacebookInterstitialId();
    }

    public static String defaultAdmobBannerId() {
        return app.auth.RemoteConfig.getDefaultAdmobBannerId();
    }

    public static String defaultFacebookBannerId() {
        return app.auth.RemoteConfig.getDefaultFacebookBannerId();
    }

    public static String defaultIronSourceBannerId() {
        return app.auth.RemoteConfig.getDefaultIronSourceBannerId();
    }

    /** Whether leaving the screen with back shows a ready interstitial first. */
    public static boolean isBackPressInterstitialEnabled() {
        // Reads the same flag as helpers.AppConfig.isBackInterstitialEnabled, so both names always
        // agree.
        return app.auth.RemoteConfig.isBackInterstitialEnabled();
    }

    /** Whether a ready interstitial shows when the screen comes back. */
    public static boolean isRestartInterstitialEnabled() {
        return app.auth.RemoteConfig.isInterstitialOnRestartEnabled();
    }
}
