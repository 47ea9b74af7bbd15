/*
 * Returns the FirebaseRemoteConfig singleton; fetching, activating and reading values are left
 * entirely to its callers.
 */
package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The screens' handle on Firebase Remote Config: only hands out the one instance, whose
 * getString/getBoolean/getLong the screens call with their own keys.
 */
public final class ConfigStore {

    private ConfigStore() {}

    public static FirebaseRemoteConfig getInstance() {
        return FirebaseRemoteConfig.getInstance();
    }
}
