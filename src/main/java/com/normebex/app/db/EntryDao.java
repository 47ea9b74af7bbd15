/*
 * Gives the feed screens paged lists of entries for one feed, one category, all feeds or the
 * bookmarks, with id lists and counts under the same filters, plus single-entry reads for the
 * detail view and small updates for bookmarks and read state. Every list sorts by pubDate
 * descending and then id descending, so entries with the same date keep a fixed order across pages
 * and between the paged and id queries.
 */
package com.normebex.app.db;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.RoomWarnings;

import java.util.List;

import entity.EntryRecord;
import entity.SearchEntry;
import entity.SyncEntry;

/** What the feed screens read and mark: paged entry lists, one entry for the detail, bookmarks. */
@Dao
public interface EntryDao {
    /**
     * Room reloads the pages whenever feed_entries changes, so new entries or marks show without a
     * manual refresh.
     */
    @Query("SELECT * FROM feed_entries WHERE feedId = :feedId ORDER BY pubDate DESC, id DESC")
    DataSource.Factory<Integer, SyncEntry> pagedByFeed(int feedId);

    @Query("SELECT * FROM feed_entries WHERE categoryId = :categoryId ORDER BY pubDate DESC, id DESC")
    DataSource.Factory<Integer, SyncEntry> pagedByCategory(int categoryId);

    @Query("SELECT * FROM feed_entries ORDER BY pubDate DESC, id DESC")
    DataSource.Factory<Integer, SyncEntry> pagedAll();

    /** The bookmarked entries, newest first. */
    @Query("SELECT * FROM feed_entries WHERE isFavorite = 1 ORDER BY pubDate DESC, id DESC")
    DataSource.Factory<Integer, SyncEntry> pagedFavorites();

    /**
     * Same filter and order as pagedByFeed, so while the table is unchanged index i here is the
     * entry at position i of the paged list.
     */
    @Query("SELECT id FROM feed_entries WHERE feedId = :feedId ORDER BY pubDate DESC, id DESC")
    List<Integer> idsByFeed(int feedId);

    @Query("SELECT id FROM feed_entries WHERE categoryId = :categoryId ORDER BY pubDate DESC, id DESC")
    List<Integer> idsByCategory(int categoryId);

    @Query("SELECT id FROM feed_entries ORDER BY pubDate DESC, id DESC")
    List<Integer> idsAll();

    @Query("SELECT id FROM feed_entries WHERE isFavorite = 1 ORDER BY pubDate DESC, id DESC")
    List<Integer> idsFavorites();

    /**
     * The unknown-feed case gives 0, not an error.
     */
    @Query("SELECT COUNT(*) FROM feed_entries WHERE feedId = :feedId")
    int countByFeed(int feedId);

    @Query("SELECT COUNT(*) FROM feed_entries WHERE categoryId = :categoryId")
    int countByCategory(int categoryId);

    @Query("SELECT COUNT(*) FROM feed_entries")
    int countAll();

    /**
     * The LEFT JOIN keeps an entry whose feed row is gone, with feedTitle and feedType then null;
     * the aliases map columns to EntryRecord fields, and the cursor warning is silenced because
     * they need not cover every field. Null when the id is absent.
     */
    @SuppressWarnings(RoomWarnings.CURSOR_MISMATCH)
    @Query("SELECT e.id AS id, e.feedId AS feedId, e.title AS title, e.link AS link, e.thumbnail AS imageUrl,"
            + " e.content AS content, e.description AS description, f.name AS feedTitle, f.feedType AS feedType,"
            + " e.author AS author, e.pubDate AS dateMillis, e.streamData AS streamData,"
            + " e.commentsUrl AS commentsUrl, e.isFavorite AS isFavorite"
            + " FROM feed_entries e LEFT JOIN feeds f ON f.id = e.feedId WHERE e.id = :entryId")
    EntryRecord findEntry(int entryId);

    /**
     * Same projection as findEntry but over the search table, whose ids are its own, so an id from
     * one table does not find the row of the other.
     */
    @SuppressWarnings(RoomWarnings.CURSOR_MISMATCH)
    @Query("SELECT e.id AS id, e.feedId AS feedId, e.title AS title, e.link AS link, e.thumbnail AS imageUrl,"
            + " e.content AS content, e.description AS description, f.name AS feedTitle, f.feedType AS feedType,"
            + " e.author AS author, e.pubDate AS dateMillis, e.streamData AS streamData,"
            + " e.commentsUrl AS commentsUrl, e.isFavorite AS isFavorite"
            + " FROM feed_search_entries e LEFT JOIN feeds f ON f.id = e.feedId WHERE e.id = :entryId")
    EntryRecord findSearchEntry(int entryId);

    /**
     * favorite is written as given, 1 or 0; an absent id updates nothing.
     */
    @Query("UPDATE feed_entries SET isFavorite = :favorite WHERE id = :entryId")
    void setFavorite(int entryId, int favorite);

    /**
     * Only ever sets the flag; nothing here marks an entry unread again.
     */
    @Query("UPDATE feed_entries SET isRead = 1 WHERE id = :entryId")
    void markRead(int entryId);

    /** The hits of the last feed search, newest first. */
    @Query("SELECT * FROM feed_search_entries ORDER BY pubDate DESC, id DESC")
    LiveData<List<SearchEntry>> searchResults();
}
