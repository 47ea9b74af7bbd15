/*
 * Holds one static forwarding method; the private constructor keeps the class from being
 * instantiated, so callers use initRemoteConfig directly.
 */
package app;

import android.content.Context;

import app.auth.RemoteConfig;

/** The lifecycle observer's name for loading remote config; app.auth.RemoteConfig does it. */
public final class RemoteConfigLoader {

    private RemoteConfigLoader() {}

    public static void initRemoteConfig(Context context) {
        RemoteConfig.initRemoteConfig(context);
    }
}
