/*
 * Static forwarders used by the Mub web search: its Blogger key, developer key, user agent, two
 * YouTube embed addresses and the country-restriction switch. Each value comes straight from
 * app.auth.RemoteConfig, and nothing is cached here.
 */
package utils;

import android.content.Context;

import app.auth.RemoteConfig;

/**
 * The Mub web search's name for six of the app's remote-config getters; each hands over to
 * app.auth.RemoteConfig, which holds the keys.
 */
public final class AppConfig {

    /**
     * Not instantiable; only the static methods are used.
     */
    private AppConfig() {}

    public static String getBloggerMubApiKey() {
        return RemoteConfig.getBloggerMubApiKey();
    }

    public static String getApiAndroidDeveloperKey() {
        return RemoteConfig.getApiAndroidDeveloperKey();
    }

    public static String getUserAgent(Context context) {
        return RemoteConfig.getUserAgent(context);
    }

    public static String getYoutubeEmbedNoCookieUrl() {
        return RemoteConfig.getYoutubeEmbedNoCookieUrl();
    }

    public static String getYoutubeEmbedLiveUrl() {
        return RemoteConfig.getYoutubeEmbedLiveUrl();
    }

    public static boolean isCheckCountryRestrictionSearch() {
        return RemoteConfig.isCheckCountryRestrictionSearch();
    }
}
