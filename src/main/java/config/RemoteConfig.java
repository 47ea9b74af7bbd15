/*
 * Returns the FirebaseRemoteConfig singleton, so ConfigStore and ConfigManager return this same
 * object.
 */
package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The module web view's handle on Firebase Remote Config: only hands out the one instance, whose
 * getString the screen calls with its own keys (the same as ConfigStore).
 */
public final class RemoteConfig {

    private RemoteConfig() {}

    public static FirebaseRemoteConfig getInstance() {
        return FirebaseRemoteConfig.getInstance();
    }
}
