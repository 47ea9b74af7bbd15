// Stand-in for Firebase's com.google.firebase.remoteconfig.FirebaseRemoteConfig: only the members
// this app calls. Holds no values yet, so every key reads as Firebase's static default.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** "" when the key has no value, as in Firebase. */
    public String getString(String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }

    /** Firebase's boolean reading: "true", "1", "yes", "y" or "on" (any case); false otherwise. */
    public boolean getBoolean(String key) {
        String value = getString(key).trim().toLowerCase(java.util.Locale.ROOT);
        return value.equals("true") || value.equals("1") || value.equals("yes")
                || value.equals("y") || value.equals("on");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public com.google.android.gms.tasks.Task<Boolean> fetchAndActivate() {
        return com.google.android.gms.tasks.Tasks.forResult(false);
    }
}
