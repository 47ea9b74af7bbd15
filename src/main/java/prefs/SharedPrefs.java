/*
 * Passes a boolean lookup on to PreferenceHelpers.getBoolean, so it ends in PrefsUtils.getBoolean
 * with the same arguments.
 */
package prefs;

import android.content.Context;

/** Reads values of the app's default SharedPreferences file (BaseUpdateActivity's name for it). */
public final class SharedPrefs {

    private SharedPrefs() {
    }

    /** As PreferenceHelpers.getBoolean: the boolean {@code key} of the default preferences file. */
    public static boolean getBoolean(Context context, int mode, String key, boolean defaultValue) {
        return PreferenceHelpers.getBoolean(context, mode, key, defaultValue);
    }
}
