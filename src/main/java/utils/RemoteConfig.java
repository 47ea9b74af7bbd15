/*
 * Static forwarders for the user agent and the disallowed-URL list. Both come straight from
 * app.auth.RemoteConfig, with nothing cached or parsed here.
 */
package utils;

import android.content.Context;

/** The remote-config values the Mub search's hidden WebView reads (see app.auth.RemoteConfig). */
public final class RemoteConfig {

    private RemoteConfig() {
    }

    /** Remote "user_agent", else the device's web view agent. */
    public static String getUserAgent(Context context) {
        return app.auth.RemoteConfig.getUserAgent(context);
    }

    /** JSON array of URL parts that the hidden WebView must not load. */
    public static String getWebviewDisallowUrlsJson() {
        return app.auth.RemoteConfig.getWebviewDisallowUrlsJson();
    }
}
