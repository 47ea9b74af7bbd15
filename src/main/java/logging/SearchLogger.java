/*
 * Stateless helper; each call overwrites the single stored query.
 */
package logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

/**
 * Search analytics: no analytics SDK is bundled, so the last query is kept in the default
 * preferences ("last_search_query") and the search is written to the log.
 */
public final class SearchLogger {
    private SearchLogger() {}

    public static void log(Context context, String query) {
        // Missing context or query: nothing is stored or logged.
        if (context == null || query == null) return;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // apply() writes in the background and replaces the previous query, so only the latest
            // search is kept.
            prefs.edit().putString("last_search_query", query).apply();
            Log.i("SearchLogger", "search: " + query);
        } catch (Exception ignored) {}
    }
}
