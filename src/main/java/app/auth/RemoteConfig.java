package app.auth;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The app's typed getters over Firebase Remote Config.
 */
public final class RemoteConfig {

    private RemoteConfig() {}

    /** Fetches and activates the remote values; the fetch counts as complete even when it failed. */
    public static void initRemoteConfig(Context context) {
        Context appContext = context.getApplicationContext();
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
                .addOnCompleteListener(task -> PrefsStore.setRemoteConfigFetchComplete(appContext, true));
    }

    /** Whether muv lists show post titles, until the user sets "is_show_muv_title" himself. */
    public static boolean isShowMuvTitle() {
        return FirebaseRemoteConfig.getInstance().getBoolean("is_show_muv_title");
    }
}
