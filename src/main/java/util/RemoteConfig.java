/*
 * Static forwarders from the util package to app.auth.RemoteConfig: the loader start and the Mav,
 * Mic, Mub and Muv Blogger keys. Each value is returned exactly as that class gives it.
 */
package util;

import android.content.Context;

/**
 * The notification worker's name for the remote-config loader and the modules' Blogger API keys;
 * each hands over to app.auth.RemoteConfig, which holds the keys.
 */
public final class RemoteConfig {

    /**
     * Not instantiable; only the static methods are used.
     */
    private RemoteConfig() {}

    public static void initRemoteConfig(Context context) {
        app.auth.RemoteConfig.initRemoteConfig(context);
    }

    public static String getBloggerMavApiKey() {
        return app.auth.RemoteConfig.getBloggerMavApiKey();
    }

    public static String getBloggerMicApiKey() {
        return app.auth.RemoteConfig.getBloggerMicApiKey();
    }

    public static String getBloggerMubApiKey() {
        return app.auth.RemoteConfig.getBloggerMubApiKey();
    }

    public static String getBloggerMuvApiKey() {
        return app.auth.RemoteConfig.getBloggerMuvApiKey();
    }
}
