/*
 * Passes a boolean lookup straight to PrefsUtils.getBoolean, with the same arguments and result,
 * adding nothing of its own.
 */
package prefs;

import android.content.Context;

import app.prefs.PrefsUtils;

/** Reads values of the app's default SharedPreferences file (see app.prefs.PrefsUtils). */
public final class PrefsHelper {

    private PrefsHelper() {
    }

    /** The boolean {@code key}; callers pass MODE_PRIVATE (0), the mode the file is opened with. */
    public static boolean getBoolean(Context context, int mode, String key, boolean defaultValue) {
        return PrefsUtils.getBoolean(context, mode, key, defaultValue);
    }
}
