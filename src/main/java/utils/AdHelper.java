/*
 * Static forwarders for the per-feed and per-category refreshed flags and the scroll-to-top
 * signal. Each call maps to one app.auth.PrefsStore method, and nothing is kept here.
 */
package utils;

import android.content.Context;

import app.auth.PrefsStore;

/** The feed workers' names for three preference writes; app.auth.PrefsStore holds the keys. */
public final class AdHelper {

    private AdHelper() {}

    /** The "is_feed_refreshed_" flag of one feed. */
    public static void setFeedSynced(Context context, int feedId, boolean value) {
        PrefsStore.setFeedRefreshed(context, feedId, value);
    }

    /** The "is_category_refreshed_" flag of one category (-1: all feeds). */
    public static void setCategorySynced(Context context, int categoryId, boolean value) {
        PrefsStore.setCategoryRefreshed(context, categoryId, value);
    }

    /** Tells the entry lists that new entries arrived, so they scroll to the top. */
    public static void notifyDataChanged(Context context) {
        // No data goes with the signal; it only says new entries arrived.
        PrefsStore.notifyScrollEntryListToTop(context);
    }
}
