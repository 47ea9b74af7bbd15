/*
 * Turns a screen view into one debug log line under the tag Analytics, with the screen name first,
 * then the title and url; nothing else is recorded.
 */
package app.analytics;

import android.app.Activity;
import android.util.Log;

/** Screen views of the app: written to the log (no analytics SDK is part of this build). */
public final class AnalyticsHelper {

    private AnalyticsHelper() {}

    public static void logScreen(Activity activity, String title, String url, String screen) {
        Log.d("Analytics", "screen_view " + screen + " | " + title + " | " + url);
    }
}
