/*
 * A static forwarder: each call goes straight to app.auth.RemoteConfig.getUserAgent, and nothing
 * is cached here.
 */
package utils;

import android.content.Context;

import app.auth.RemoteConfig;

/** The feed workers' name for the app's user agent getter; app.auth.RemoteConfig holds it. */
public final class AdConfig {

    private AdConfig() {}

    public static String getUserAgent(Context context) {
        return RemoteConfig.getUserAgent(context);
    }
}
