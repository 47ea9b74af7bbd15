/*
 * Declares the Room queries over the feed, menu, module, post, YouTube, search, recent and saved
 * tables as nested DAO interfaces that hold no state; Room generates each implementation, and all
 * of them run against the one database. Fetched feed entries go through SyncEntryDao, which checks
 * for duplicates by link or by title and date, stores and updates rows, trims old ids and marks
 * rows as handed on. The module tables offer deleteAll and a replacing insertAll, so a list can be
 * swapped whole. Post tables are read per module through paged factories that Room invalidates
 * when the table changes. Clearable lets any recent or saved table be emptied through one call.
 */
package com.normebex.app.db;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import cache.CachedPostEntity;
import entities.CachedPost;
import entity.FeedEntity;
import entity.MavPostEntity;
import entity.MavSearchEntity;
import entity.MenuEntity;
import entity.MicPostEntity;
import entity.MuvPostEntity;
import entity.SearchEntry;
import entity.SyncEntry;
import entity.PostRecord;
import entity.StoredPostRecord;
import entity.VideoEntity;
import modules.MicModule;
import modules.MubModule;
import modules.MuvModule;
import modules.SubModule;

/** The data access objects of {@link AppDatabase}. */
public final class Daos {
    /**
     * Only a holder for the nested interfaces, so it is never instantiated.
     */
    private Daos() {}

    @Dao
    public interface FeedDao {
        @Query("SELECT * FROM feeds ORDER BY id")
        List<FeedEntity> getAll();

        /**
         * Takes the lowest id when several feeds have isDefault set, and returns null when none
         * has it.
         */
        @Query("SELECT * FROM feeds WHERE isDefault = 1 ORDER BY id LIMIT 1")
        FeedEntity getDefaultFeed();

        /**
         * An unknown category yields an empty list, not null.
         */
        @Query("SELECT * FROM feeds WHERE categoryId = :categoryId ORDER BY id")
        List<FeedEntity> getByCategory(int categoryId);

        /**
         * Same filter as getById, but returns a list, so an absent id gives an empty list where
         * getById gives null.
         */
        @Query("SELECT * FROM feeds WHERE id = :feedId")
        List<FeedEntity> getFeedsById(int feedId);

        /** The feeds that have an address to fetch. */
        @Query("SELECT * FROM feeds WHERE url IS NOT NULL AND url != '' ORDER BY id")
        List<FeedEntity> getAllForSync();

        @Query("SELECT * FROM feeds WHERE id = :feedId")
        FeedEntity getById(int feedId);

        /**
         * When names repeat, the feed with the lowest id wins; null when no name matches.
         */
        @Query("SELECT * FROM feeds WHERE name = :name ORDER BY id LIMIT 1")
        FeedEntity getByName(String name);

        /**
         * Drops the entries whose feed no longer exists, except bookmarked ones (UiTaskRunner
         * kind 11, run on the container).
         */
        @Query("DELETE FROM feed_entries WHERE isFavorite = 0 AND feedId NOT IN (SELECT id FROM feeds)")
        void cleanup();
    }

    @Dao
    public interface MenuDao {
        @Query("SELECT * FROM menus ORDER BY id")
        List<MenuEntity> getAll();
    }

    /**
     * Works on the same feed_entries rows that EntryDao pages for the screens.
     */
    @Dao
    public interface SyncEntryDao {
        @Query("DELETE FROM feed_entries WHERE feedId = :feedId")
        void deleteByFeedId(int feedId);

        /**
         * Duplicate check by link within one feed; 0 means the link is new to that feed.
         */
        @Query("SELECT COUNT(*) FROM feed_entries WHERE feedId = :feedId AND link = :link")
        int countByLink(int feedId, String link);

        /**
         * Fallback duplicate check for entries without a usable link: the title and the publish
         * time must both match exactly, so a changed title or date counts as new.
         */
        @Query("SELECT COUNT(*) FROM feed_entries WHERE feedId = :feedId AND title = :title AND pubDate = :pubDate")
        int countByTitle(int feedId, String title, long pubDate);

        @Query("SELECT * FROM feed_entries WHERE feedId = :feedId AND link = :link LIMIT 1")
        SyncEntry getByLink(int feedId, String link);

        /**
         * Not limited to one feed, so every entry with this link is removed, whatever its feed.
         */
        @Query("DELETE FROM feed_entries WHERE link = :link")
        void deleteByLink(String link);

        @Query("DELETE FROM feed_entries WHERE link IN (:links)")
        void deleteByLinks(List<String> links);

        /**
         * Uses the default ABORT strategy, so a row that breaks a unique constraint fails the
         * insert instead of replacing the stored row.
         */
        @Insert
        void insertAll(List<SyncEntry> entries);

        /**
         * Matches rows by primary key; an entry with no stored row changes nothing.
         */
        @Update
        void updateAll(List<SyncEntry> entries);

        /** Newest first, so the ids past the storage limit are the oldest entries. */
        @Query("SELECT id FROM feed_entries ORDER BY pubDate DESC, id DESC")
        List<Integer> getAllIds();

        /**
         * Pairs with getAllIds: the caller passes the tail of that list past its limit. Example:
         * with a limit of 2 and ids [9, 7, 4] in that order, deleting [4] keeps the two newest.
         */
        @Query("DELETE FROM feed_entries WHERE id IN (:ids)")
        void deleteByIds(List<Integer> ids);

        /** Entries not yet handed on since they were stored or last updated, newest first. */
        @Query("SELECT * FROM feed_entries WHERE isMarked = 0 ORDER BY pubDate DESC, id DESC")
        List<SyncEntry> getPendingItems();

        /**
         * Same filter as getPendingItems but ids only and unordered, which is enough to pass to
         * markItems.
         */
        @Query("SELECT id FROM feed_entries WHERE isMarked = 0")
        List<Integer> getUnmarkedItems();

        /**
         * mark is the new isMarked value; 1 takes rows out of getPendingItems and
         * getUnmarkedItems, 0 puts them back.
         */
        @Query("UPDATE feed_entries SET isMarked = :mark WHERE id IN (:ids)")
        void markItems(List<Integer> ids, int mark);
    }

    /**
     * Mirrors SyncEntryDao over feed_search_entries, a separate table, so search hits never mix
     * with stored entries.
     */
    @Dao
    public interface SearchEntryDao {
        /**
         * Empties every hit at once, whichever search or feed they came from.
         */
        @Query("DELETE FROM feed_search_entries")
        void deleteAll();

        @Query("SELECT COUNT(*) FROM feed_search_entries WHERE feedId = :feedId AND link = :link")
        int countByLink(int feedId, String link);

        @Query("SELECT COUNT(*) FROM feed_search_entries WHERE feedId = :feedId AND title = :title AND pubDate = :pubDate")
        int countByTitle(int feedId, String title, long pubDate);

        @Query("SELECT * FROM feed_search_entries WHERE feedId = :feedId AND link = :link LIMIT 1")
        SearchEntry getByLink(int feedId, String link);

        @Query("DELETE FROM feed_search_entries WHERE link = :link")
        void deleteByLink(String link);

        @Insert
        void insertAll(List<SearchEntry> entries);

        @Update
        void updateAll(List<SearchEntry> entries);
    }

    @Dao
    public interface SubModuleDao {
        /**
         * The type is compared as exact text, so a different spelling or case matches nothing.
         */
        @Query("SELECT * FROM sub_modules WHERE subModuleType = :type ORDER BY moduleId")
        List<SubModule> getByType(String type);

        @Query("SELECT * FROM sub_modules WHERE moduleId = :moduleId")
        SubModule findByModuleId(int moduleId);

        /** Every tab of the Mav home (posts and YouTube lists), in module order. */
        @Query("SELECT * FROM sub_modules ORDER BY moduleId")
        List<SubModule> getAll();

        /**
         * REPLACE means a module whose moduleId is already stored overwrites that row instead of
         * failing.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertAll(List<SubModule> modules);

        @Query("DELETE FROM sub_modules")
        void deleteAll();
    }

    @Dao
    public interface MicModuleDao {
        @Query("SELECT * FROM mic_modules ORDER BY moduleId")
        List<MicModule> getAll();

        @Query("SELECT * FROM mic_modules WHERE moduleId = :moduleId")
        MicModule getById(int moduleId);

        /**
         * The same rows as getAll, handed out as pages that Room reloads when mic_modules changes.
         */
        @Query("SELECT * FROM mic_modules ORDER BY moduleId")
        DataSource.Factory<Integer, MicModule> getAllPaged();

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertAll(List<MicModule> modules);

        @Query("DELETE FROM mic_modules")
        void deleteAll();
    }

    @Dao
    public interface MubModuleDao {
        @Query("SELECT * FROM mub_modules ORDER BY moduleId")
        List<MubModule> getAll();

        /**
         * Null when the id is not stored.
         */
        @Query("SELECT * FROM mub_modules WHERE moduleId = :moduleId")
        MubModule getModule(int moduleId);

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertAll(List<MubModule> modules);

        @Query("DELETE FROM mub_modules")
        void deleteAll();
    }

    @Dao
    public interface MuvModuleDao {
        @Query("SELECT * FROM muv_modules ORDER BY moduleId")
        List<MuvModule> getAll();

        @Query("SELECT * FROM muv_modules WHERE moduleId = :moduleId")
        MuvModule getModule(int moduleId);

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertAll(List<MuvModule> modules);

        @Query("DELETE FROM muv_modules")
        void deleteAll();
    }

    @Dao
    public interface MavPostDao {
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertAll(List<MavPostEntity> posts);

        @Query("SELECT * FROM mav_posts")
        List<MavPostEntity> getAll();

        /**
         * Deletes by primary key only the rows passed in; other fields of the objects are not
         * compared.
         */
        @Delete
        void deleteAll(List<MavPostEntity> posts);
    }

    @Dao
    public interface MicPostDao {
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertAll(List<MicPostEntity> posts);

        @Query("SELECT * FROM mic_posts")
        List<MicPostEntity> getAll();

        @Delete
        void deleteAll(List<MicPostEntity> posts);

        /** A tab's posts in the order their pages came in, newest first within a page. */
        @Query("SELECT * FROM mic_posts WHERE moduleId = :moduleId ORDER BY savedAt, dateMillis DESC")
        DataSource.Factory<Integer, MicPostEntity> getByModuleId(int moduleId);

        /** Empties one tab (the int id a list holds is its module id). */
        @Query("DELETE FROM mic_posts WHERE moduleId = :moduleId")
        void deleteById(int moduleId);

        /**
         * Ordered across all tabs by page arrival then date. Example: rows (savedAt 100, date 5),
         * (100, 9), (200, 20) come out as (100, 9), (100, 5), (200, 20), because savedAt ascends
         * first and only ties sort by date descending.
         */
        @Query("SELECT * FROM mic_posts ORDER BY savedAt, dateMillis DESC")
        DataSource.Factory<Integer, MicPostEntity> getAllPaged();
    }

    @Dao
    public interface MubPostDao {
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertAll(List<CachedPost> posts);

        @Query("SELECT * FROM mub_posts")
        List<CachedPost> getAll();

        /**
         * Same ordering rule as the Mic posts, on cachedAt instead of savedAt.
         */
        @Query("SELECT * FROM mub_posts WHERE moduleId = :moduleId ORDER BY cachedAt, dateMillis DESC")
        DataSource.Factory<Integer, CachedPost> getByModuleId(int moduleId);

        /**
         * Empties one tab only; other modules' posts stay.
         */
        @Query("DELETE FROM mub_posts WHERE moduleId = :moduleId")
        void deleteByModuleId(int moduleId);

        @Delete
        void deleteAll(List<CachedPost> posts);
    }

    @Dao
    public interface MuvPostDao {
        /**
         * REPLACE overwrites a stored post with the same primary key, so a refreshed page can be
         * inserted over the old one.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertPosts(List<MuvPostEntity> posts);

        @Query("SELECT * FROM muv_posts")
        List<MuvPostEntity> getAll();

        @Query("DELETE FROM muv_posts WHERE moduleId = :moduleId")
        void deleteByModuleId(int moduleId);

        @Delete
        void deleteAll(List<MuvPostEntity> posts);
    }

    @Dao
    public interface YoutubeItemDao {
        /**
         * Every tab's videos together, in no set order.
         */
        @Query("SELECT * FROM youtube_items")
        List<Tables.YoutubeItem> getAll();

        /** The videos of one YouTube tab of the Mav home (its sub-module id). */
        @Query("SELECT * FROM youtube_items WHERE moduleId = :moduleId ORDER BY publishedMillis DESC")
        List<Tables.YoutubeItem> getByModuleId(int moduleId);

        /**
         * The primary key is id with moduleId, so the same video in two tabs is stored as two
         * rows, and only a repeat within one tab replaces a row.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertAll(List<Tables.YoutubeItem> items);

        @Delete
        void deleteAll(List<Tables.YoutubeItem> items);
    }

    @Dao
    public interface VideoDao {
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertAll(List<VideoEntity> videos);

        /**
         * Empties the whole table before or after a search, since rows are not kept per query.
         */
        @Query("DELETE FROM youtube_search")
        void clearAll();

        /** The stored search hits in the order they came in. */
        @Query("SELECT * FROM youtube_search ORDER BY rowid")
        List<VideoEntity> getAll();
    }

    @Dao
    public interface MavSearchDao {
        /**
         * REPLACE keeps one row per primary key when the same hit arrives on a later page.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertAll(List<MavSearchEntity> posts);

        /** The hits in the order their pages came in, newest first within a page. */
        @Query("SELECT * FROM mav_search ORDER BY timestamp, dateMillis DESC")
        List<MavSearchEntity> getAll();

        @Query("DELETE FROM mav_search")
        void deleteAll();
    }

    @Dao
    public interface RelatedPostDao {
        /**
         * REPLACE keeps one row per primary key even when the same post shows up on another page
         * of related results.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertAll(List<PostRecord> posts);

        @Query("DELETE FROM related_posts")
        void deleteAll();

        /** The related rows other than the post itself, page after page, newest first within a page. */
        @Query("SELECT * FROM related_posts WHERE id != :postId ORDER BY timestamp, dateMillis DESC")
        DataSource.Factory<Integer, PostRecord> getByPostId(String postId);
    }

    /**
     * Extends Clearable so code that handles recent and saved tables generally can empty this one
     * through clearAll.
     */
    @Dao
    public interface MavRecentDao extends Clearable {
        @Query("SELECT * FROM mav_recent ORDER BY timestamp DESC")
        List<CachedPostEntity> getAll();

        /**
         * Null when no row has this id.
         */
        @Query("SELECT * FROM mav_recent WHERE id = :id")
        CachedPostEntity getById(String id);

        @Query("SELECT COUNT(*) FROM mav_recent")
        int count();

        @Update
        void update(CachedPostEntity post);

        @Override
        @Query("DELETE FROM mav_recent")
        void clearAll();
    }

    /**
     * Extends Clearable like MavRecentDao; unlike it, it can also insert and delete single rows.
     */
    @Dao
    public interface MavSavedDao extends Clearable {
        @Query("SELECT * FROM mav_saved ORDER BY timestamp DESC")
        List<StoredPostRecord> getAll();

        /** The same rows, paged (the saved list). */
        @Query("SELECT * FROM mav_saved ORDER BY timestamp DESC")
        DataSource.Factory<Integer, StoredPostRecord> getAllPaged();

        @Query("SELECT * FROM mav_saved WHERE id = :id")
        StoredPostRecord getById(String id);

        @Query("SELECT COUNT(*) FROM mav_saved")
        int count();

        /**
         * Removing an id that is not stored changes nothing.
         */
        @Query("DELETE FROM mav_saved WHERE id = :id")
        void deleteById(String id);

        /**
         * REPLACE lets saving the same post again overwrite its row instead of failing, so the
         * table holds one row per id.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insert(StoredPostRecord post);

        @Update
        void update(StoredPostRecord post);

        @Override
        @Query("DELETE FROM mav_saved")
        void clearAll();
    }

    /** A recent, saved or search table that the app only ever empties whole. */
    public interface Clearable {
        /**
         * Implemented by each of the DAOs that extend this interface through a DELETE with no
         * condition.
         */
        void clearAll();
    }

    /**
     * Empties the recent and saved tables whose DAOs do not extend Clearable; each method clears
     * exactly one table, and mub_saved is left to MubSavedDao.
     */
    @Dao
    public interface RecentSavedDao {
        @Query("DELETE FROM mic_recent")
        void clearMicRecent();

        @Query("DELETE FROM mic_saved")
        void clearMicSaved();

        @Query("DELETE FROM mub_recent")
        void clearMubRecent();

        @Query("DELETE FROM youtube_recent")
        void clearYoutubeRecent();

        @Query("DELETE FROM youtube_saved")
        void clearYoutubeSaved();
    }
}
