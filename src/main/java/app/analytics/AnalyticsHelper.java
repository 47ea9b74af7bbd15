package app.analytics;

import android.app.Activity;
import android.util.Log;

/** Screen views of the app: written to the log (no analytics SDK is part of this build). */
public final class AnalyticsHelper {

    private AnalyticsHelper() {}

    public static String lastScreen;

    public static void logScreen(Activity activity, String title, String url, String screen) {
        lastScreen = screen + " | " + title + " | " + url;
        Log.d("Analytics", "screen_view " + lastScreen);
    }
}
