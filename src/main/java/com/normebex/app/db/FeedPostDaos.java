/*
 * Reads one feed's entries as post records and saves posts by bookmarking the entries that share
 * their link. FeedPostDao runs a LEFT JOIN of feed_entries with feeds, so every record carries its
 * feed's name, address and kind, and can clear a feed's entries while keeping bookmarks.
 * SavedPostDao keeps no table of its own: saving flips isFavorite on existing entries, and reading
 * finds a bookmarked entry by link.
 */
package com.normebex.app.db;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.RoomWarnings;
import androidx.room.Transaction;

import java.util.List;

import entity.EntryRecord;
import entity.SyncEntry;
import feed.SavedPost;

/**
 * A feed's entries as posts, and the saved (bookmarked) feed posts. Both work over the existing
 * feed_entries and feeds tables: a saved feed post is an entry whose isFavorite column is 1, the
 * same rows the bookmarks list shows (app.fragment.TaskRunnable kind 8 copies a feed's entries there).
 */
public final class FeedPostDaos {
    /**
     * Only a holder for the nested DAOs, so it is never instantiated.
     */
    private FeedPostDaos() {}

    /**
     * In getByFeed a key matches both feed addresses and text ids, so "3" returns the entries of
     * feed 3 and of any feed whose address is "3". An entry whose feed row is gone has a NULL
     * f.url and can match only by its id. e.category is returned under the name categories.
     */
    @Dao
    public interface FeedPostDao {
        /**
         * The entries of one feed, newest first, with the feed's name, address and kind. The key is
         * the feed's address or its id written as text.
         */
        @SuppressWarnings(RoomWarnings.CURSOR_MISMATCH)
        @Query("SELECT e.id AS id, e.feedId AS feedId, e.title AS title, e.link AS link, e.thumbnail AS imageUrl,"
                + " e.content AS content, e.description AS description, f.name AS feedTitle, f.url AS feedUrl,"
                + " f.feedType AS feedType, e.author AS author, e.pubDate AS dateMillis, e.streamData AS streamData,"
                + " e.commentsUrl AS commentsUrl, e.isFavorite AS isFavorite, e.category AS categories"
                + " FROM feed_entries e LEFT JOIN feeds f ON f.id = e.feedId"
                + " WHERE f.url = :feedKey OR CAST(e.feedId AS TEXT) = :feedKey"
                + " ORDER BY e.pubDate DESC, e.id DESC")
        List<EntryRecord> getByFeed(String feedKey);

        /** Deletes a feed's entries but its bookmarks (the start screen empties the default feed so). */
        @Query("DELETE FROM feed_entries WHERE isFavorite = 0 AND feedId = :feedId")
        void deleteByFeedId(int feedId);
    }

    /**
     * An abstract class rather than an interface, so insertAll can hold Java code and run inside a
     * Room transaction.
     */
    @Dao
    public abstract static class SavedPostDao {
        /** The saved entry with this link, or null when no entry with it is bookmarked. */
        @Query("SELECT * FROM feed_entries WHERE link = :link AND isFavorite = 1 LIMIT 1")
        public abstract SyncEntry getByLink(String link);

        /**
         * Bookmarks every entry with the link in any feed and returns how many rows changed; 0
         * means no entry has that link yet.
         */
        @Query("UPDATE feed_entries SET isFavorite = 1 WHERE link = :link")
        public abstract int markSaved(String link);

        /** Saves each post by bookmarking the entries with its link, all in one transaction. */
        @Transaction
        public void insertAll(List<SavedPost> posts) {
            // A null list saves nothing and does not throw.
            if (posts == null) {
                return;
            }
            for (SavedPost post : posts) {
                // Skips null posts and null or empty links, so an empty link never bookmarks every
                // entry that has no link.
                if (post != null && post.link != null && !post.link.isEmpty()) {
                    // The count is not checked, so a post whose link matches no entry is silently
                    // not saved.
                    markSaved(post.link);
                }
            }
        }
    }
}
