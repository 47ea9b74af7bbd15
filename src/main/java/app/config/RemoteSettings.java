/*
 * A static holder with no state of its own: each call returns FirebaseRemoteConfig.getInstance(),
 * the default app's instance, and the private constructor keeps the class from being instantiated.
 */
package app.config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The remote settings by the name the entry detail screens use: the app's Firebase Remote Config
 * instance, read with its own getters (getString, getBoolean, getLong).
 */
public final class RemoteSettings {

    private RemoteSettings() {}

    public static FirebaseRemoteConfig getInstance() {
        return FirebaseRemoteConfig.getInstance();
    }
}
