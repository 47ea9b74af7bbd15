/*
 * Writes module screen events as info log lines containing the screen, then the kind.
 */
package app.analytics;

import android.content.Context;
import android.util.Log;

/** Screen analytics of the modules. No analytics SDK is bundled, so each event is written to the log. */
public final class AnalyticsLogger {
    private static final String TAG = "AnalyticsLogger";

    private AnalyticsLogger() {}

    /** Logs that a screen was shown; kind is the event type ("p" = page view). */
    public static void logEvent(Context context, String screen, String kind) {
        // A null screen logs nothing, while a null kind is printed as "null".
        if (screen == null) return;
        Log.i(TAG, screen + " " + kind);
    }
}
