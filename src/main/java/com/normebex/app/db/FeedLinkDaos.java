/*
 * Lets deep links pick the category to file a new entry under and look up or store the entry
 * itself. CategoryDao reads the menus table as categories, and FeedItemDao maps between the
 * FeedItem model and SyncEntry rows of feed_entries: lookups by link or id return FeedItem, and
 * insert copies a FeedItem field by field into a new SyncEntry.
 */
package com.normebex.app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import app.feed.FeedCategory;
import app.feed.FeedItem;
import entity.MenuEntity;
import entity.SyncEntry;

/** The feed categories and the feed entries that deep links file and open. */
public final class FeedLinkDaos {

    /**
     * Only a holder for the nested DAOs, so it is never instantiated.
     */
    private FeedLinkDaos() {}

    /**
     * In getDefault the expression id = (default feed's categoryId) is 1 for that category and 0
     * for the rest, and sorting it descending puts that category first. Example: menus 1, 2, 3
     * with the default feed in category 2 sort as 2, 1, 3. With no default feed the subquery is
     * NULL, every key is NULL, and the order falls back to id.
     */
    @Dao
    public interface CategoryDao {
        /** The default feed's category, else the first one; null when there is none. */
        @Query("SELECT id, title FROM menus ORDER BY (id = (SELECT categoryId FROM feeds WHERE isDefault = 1 ORDER BY id LIMIT 1)) DESC, id LIMIT 1")
        FeedCategory getDefault();

        @Query("SELECT * FROM menus ORDER BY id")
        List<MenuEntity> getAll();
    }

    @Dao
    public abstract static class FeedItemDao {
        /**
         * When several entries share the link, the one with the lowest id is returned; null when
         * none has it.
         */
        @Query("SELECT id, feedId, categoryId, link, title, description, content, thumbnail, author, pubDate, timestamp, streamData FROM feed_entries WHERE link = :url ORDER BY id LIMIT 1")
        public abstract FeedItem findByUrl(String url);

        @Query("SELECT id, feedId, categoryId, link, title, description, content, thumbnail, author, pubDate, timestamp, streamData FROM feed_entries WHERE id = :id")
        public abstract FeedItem findById(int id);

        /**
         * Default ABORT strategy, so a row that breaks a unique constraint throws instead of
         * replacing the stored entry.
         */
        @Insert
        public abstract long insertEntry(SyncEntry entry);

        /** Stores the item as a new, unread feed entry; returns its row id. */
        public long insert(FeedItem item) {
            // Field names differ between the two models: url becomes link and thumbUrl becomes
            // thumbnail; columns not set here keep whatever SyncEntry starts with.
            SyncEntry entry = new SyncEntry();
            entry.feedId = item.feedId;
            entry.categoryId = item.categoryId;
            entry.link = item.url;
            entry.title = item.title;
            entry.description = item.description;
            entry.content = item.content;
            entry.thumbnail = item.thumbUrl;
            entry.author = item.author;
            entry.pubDate = item.pubDate;
            entry.timestamp = item.timestamp;
            entry.streamData = item.streamData;
            // The long is the new row id that Room returns from the insert.
            return insertEntry(entry);
        }
    }
}
