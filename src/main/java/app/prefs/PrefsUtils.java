/*
 * Thin static wrappers over the default SharedPreferences. Writes use apply, so they are queued
 * and return before the value reaches disk.
 */
package app.prefs;

import android.content.Context;

import androidx.preference.PreferenceManager;

/** Reads and writes the app's default SharedPreferences file. */
public class PrefsUtils {

    protected PrefsUtils() {
    }

    /** The boolean {@code key} of the default preferences (the file is always opened private, mode 0). */
    public static boolean getBoolean(Context context, int mode, String key, boolean defaultValue) {
        // mode is taken but never read; the default preferences file is always the one used.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    /** Stores the boolean {@code key} in the default preferences (mode 0, as above). */
    public static void putBoolean(Context context, int mode, String key, boolean value) {
        // apply updates the in-memory value at once, so a getBoolean right after sees the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
