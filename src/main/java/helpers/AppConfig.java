/*
 * Static pass-throughs with no state of their own; each returns app.auth.RemoteConfig's value
 * unchanged.
 */
package helpers;

import android.content.Context;

import app.auth.RemoteConfig;

/**
 * The module web view's name for three of the app's remote-config getters; each hands over to
 * app.auth.RemoteConfig, which holds the keys.
 */
public final class AppConfig {

    /**
     * The private constructor stops instances; only the static methods are used.
     */
    private AppConfig() {}

    public static boolean isBackInterstitialEnabled() {
        return RemoteConfig.isBackInterstitialEnabled();
    }

    public static String getDefaultUserAgent(Context context) {
        return RemoteConfig.getUserAgent(context);
    }

    public static String getAppDynamicLinksDomainJson() {
        return RemoteConfig.getAppDynamicLinksDomainJson();
    }
}
