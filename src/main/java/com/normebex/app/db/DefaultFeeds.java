/*
 * Seeds the feeds table with three starting feeds by running one parameterised INSERT per row of
 * FEEDS when Room first creates the database.
 */
package com.normebex.app.db;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * The feed list the app starts with, written once when the database is created. A feed address
 * that starts with a single "/" is a path under the remote value "feeds_base_url" (resolved by
 * utils.UrlUtils.normalizeUrl when the feed is fetched), so no host is fixed here.
 */
public final class DefaultFeeds extends RoomDatabase.Callback {

    /** id, name, address, feedType (1 = RSS/Atom, 0 = HTML list page), isDefault. */
    static final Object[][] FEEDS = {
            {1, "News", "/feeds/news.rss", 1, 1},
            {2, "Stories", "/feeds/news.atom", 1, 0},
            {3, "Articles", "/pages/articles.html", 0, 0},
    };

    @Override
    public void onCreate(@NonNull SupportSQLiteDatabase db) {
        // Each row is bound in order to the five placeholders, so a row must keep id, name,
        // address, feedType and isDefault in that order; categoryId is always 0 and bloggerId
        // always NULL.
        for (Object[] feed : FEEDS) {
            // INSERT OR IGNORE skips a row whose id or other unique value is already taken, so no
            // seeding can fail the creation.
            db.execSQL("INSERT OR IGNORE INTO feeds (id, categoryId, name, url, feedType, bloggerId, isDefault)"
                    + " VALUES (?, 0, ?, ?, ?, NULL, ?)", feed);
        }
    }
}
