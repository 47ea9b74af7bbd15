package app.auth;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The app's typed getters over Firebase Remote Config.
 */
public final class RemoteConfig {

    private RemoteConfig() {}

    /** Whether muv lists show post titles, until the user sets "is_show_muv_title" himself. */
    public static boolean isShowMuvTitle() {
        return FirebaseRemoteConfig.getInstance().getBoolean("is_show_muv_title");
    }
}
