package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

/**
 * Screen analytics of the modules. No analytics SDK is bundled, so each event is written to the
 * log and counted per screen in the default preferences ("analytics_count_<screen>"), where the
 * settings and tests can read it.
 */
public final class AnalyticsLogger {
    private static final String TAG = "AnalyticsLogger";

    private AnalyticsLogger() {}

    /** Records that a screen was shown; kind is the event type ("p" = page view). */
    public static void logEvent(Context context, String screen, String kind) {
        if (context == null || screen == null) return;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String key = "analytics_count_" + screen;
            prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
            Log.i(TAG, screen + " " + kind);
        } catch (Exception ignored) {}
    }
}
