/*
 * Returns the FirebaseRemoteConfig singleton; it keeps no state of its own and behaves exactly
 * like ConfigStore.
 */
package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The feed article renderer's handle on Firebase Remote Config (app.fragment.TaskRunnable kind 5):
 * hands out the one instance, like {@link ConfigStore}.
 */
public final class ConfigManager {

    private ConfigManager() {}

    public static FirebaseRemoteConfig getInstance() {
        return FirebaseRemoteConfig.getInstance();
    }
}
