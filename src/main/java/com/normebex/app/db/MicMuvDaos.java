/*
 * Declares the Room queries for the Mic and Muv search hits, the Muv recent and saved posts, and
 * the Mic saved and recent posts. Search tables are filled with replacing inserts and read back
 * ordered by arrival time and then newest date within one arrival. The Muv recent and saved DAOs
 * extend Daos.Clearable, so shared code can empty them, and read newest timestamp first.
 */
package com.normebex.app.db;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import entity.MicSearchEntity;
import entity.SearchResultEntity;
import posts.MuvPost;
import posts.MuvSavedPost;

/** The Mic and Muv search, recent and saved DAOs of {@link AppDatabase}. */
public final class MicMuvDaos {
    /**
     * Only a holder for the nested DAOs, so it is never instantiated.
     */
    private MicMuvDaos() {}

    @Dao
    public interface MicSearchDao {
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertAll(List<MicSearchEntity> posts);

        @Query("DELETE FROM mic_search")
        void deleteAll();

        /**
         * savedAt ascends and dateMillis descends only within equal savedAt, so an earlier page
         * stays above a later one even when the later page has newer posts.
         */
        @Query("SELECT * FROM mic_search ORDER BY savedAt, dateMillis DESC")
        DataSource.Factory<Integer, MicSearchEntity> getAllPaged();
    }

    @Dao
    public interface MuvSearchDao {
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertAll(List<SearchResultEntity> posts);

        /**
         * Returns the row id; with REPLACE an existing row with the same key is deleted and a new
         * one inserted, so the returned id can differ from the old row's.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        long insert(SearchResultEntity post);

        /** The hits in the order their pages came in, newest first within a page. */
        @Query("SELECT * FROM muv_search ORDER BY savedAt, dateMillis DESC")
        List<SearchResultEntity> getAll();

        @Query("DELETE FROM muv_search")
        void deleteAll();
    }

    @Dao
    public interface MuvRecentDao extends Daos.Clearable {
        @Query("SELECT * FROM muv_recent ORDER BY timestamp DESC")
        List<MuvPost> getAll();

        /**
         * Null when no recent post has this id.
         */
        @Query("SELECT * FROM muv_recent WHERE id = :id")
        MuvPost getById(String id);

        @Query("SELECT COUNT(*) FROM muv_recent")
        int count();

        /**
         * Changes only the row with the post's primary key; an absent post is not inserted.
         */
        @Update
        void update(MuvPost post);

        @Override
        @Query("DELETE FROM muv_recent")
        void clearAll();
    }

    @Dao
    public interface MuvSavedDao extends Daos.Clearable {
        @Query("SELECT * FROM muv_saved ORDER BY timestamp DESC")
        List<MuvSavedPost> getAll();

        /**
         * Null when the id is not saved.
         */
        @Query("SELECT * FROM muv_saved WHERE id = :id")
        MuvSavedPost getById(String id);

        @Query("SELECT COUNT(*) FROM muv_saved")
        int count();

        /**
         * Like the recent update: an existing row is overwritten and nothing is inserted.
         */
        @Update
        void update(MuvSavedPost post);

        @Override
        @Query("DELETE FROM muv_saved")
        void clearAll();
    }

    /** The Mic saved and recently opened posts: saved from the post menu or player, recent when opened. */
    @Dao
    public interface MicStoredDao {
        /**
         * The table's primary key is id, so saving the same post again replaces its row instead of
         * adding one.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertSaved(Tables.MicSavedPost post);

        /**
         * Paged newest timestamp first; Room reloads the pages when mic_saved changes.
         */
        @Query("SELECT * FROM mic_saved ORDER BY timestamp DESC")
        DataSource.Factory<Integer, Tables.MicSavedPost> getSavedPaged();

        /**
         * REPLACE on the id key keeps one row per post however often it is opened.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertRecent(Tables.MicRecentPost post);
    }
}
