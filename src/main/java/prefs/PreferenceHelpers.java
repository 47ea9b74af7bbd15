/*
 * Passes a boolean lookup straight to PrefsUtils.getBoolean, adding no logic of its own, so the
 * mode, key and default reach that method unchanged and its result comes back as is.
 */
package prefs;

import android.content.Context;

import app.prefs.PrefsUtils;

/** Reads values of the app's default SharedPreferences file (see app.prefs.PrefsUtils). */
public final class PreferenceHelpers {

    private PreferenceHelpers() {
    }

    /**
     * The boolean {@code key} of the default preferences file. Callers pass MODE_PRIVATE, the mode
     * that file is always opened with.
     */
    public static boolean getBoolean(Context context, int mode, String key, boolean defaultValue) {
        return PrefsUtils.getBoolean(context, mode, key, defaultValue);
    }
}
