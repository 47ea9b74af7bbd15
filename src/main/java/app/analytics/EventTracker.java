/*
 * Records entry opens as single info log lines tagged EventTracker, with the source first and any
 * null printed as "null".
 */
package app.analytics;

import android.content.Context;
import android.util.Log;

/** The app's usage events. No analytics service is linked, so events go to the log. */
public final class EventTracker {
    private static final String TAG = "EventTracker";

    private EventTracker() {}

    /** An entry was opened: its title, address and where from ("t" = a tab's list). */
    public static void trackEntryClick(Context context, String title, String url, String source) {
        Log.i(TAG, "entry_click source=" + source + " title=" + title + " url=" + url);
    }
}
