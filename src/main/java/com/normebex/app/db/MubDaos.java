/*
 * Declares the Room queries for the Mub search hits and the Mub saved and recently opened posts.
 * Search hits are inserted with REPLACE and paged back by arrival time, then newest date within
 * one arrival. Saved posts can be read, updated, inserted and emptied, the last through
 * Daos.Clearable, and recent posts are added and read newest first.
 */
package com.normebex.app.db;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import entities.ContentEntry;

/** The data access objects of the Mub search and saved tables. */
public final class MubDaos {
    /**
     * Only a holder for the nested DAOs, so it is never instantiated.
     */
    private MubDaos() {}

    @Dao
    public interface MubSearchDao {
        /** Returns the row id of the stored hit. */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        long insert(ContentEntry entry);

        /**
         * REPLACE keeps one row per key when a later page brings the same hit again.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertAll(List<ContentEntry> entries);

        /**
         * Orders pages in the order they arrived, then dateMillis descending within a page; Room
         * reloads the pages when mub_search changes.
         */
        @Query("SELECT * FROM mub_search ORDER BY savedAt, dateMillis DESC")
        DataSource.Factory<Integer, ContentEntry> getSearchPosts();

        @Query("DELETE FROM mub_search")
        void deleteAll();
    }

    @Dao
    public interface MubSavedDao extends Daos.Clearable {
        @Query("SELECT * FROM mub_saved ORDER BY timestamp DESC")
        List<Tables.MubSavedPost> getAll();

        /**
         * Null when the id is not saved.
         */
        @Query("SELECT * FROM mub_saved WHERE id = :id")
        Tables.MubSavedPost getById(String id);

        /**
         * Overwrites an existing row by primary key and never inserts.
         */
        @Update
        void update(Tables.MubSavedPost post);

        /**
         * Same rows and order as getAll, paged for the list screen.
         */
        @Query("SELECT * FROM mub_saved ORDER BY timestamp DESC")
        DataSource.Factory<Integer, Tables.MubSavedPost> getAllPaged();

        /**
         * REPLACE on the id key lets a post be saved again without failing.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insert(Tables.MubSavedPost post);

        @Override
        @Query("DELETE FROM mub_saved")
        void clearAll();
    }

    /** The Mub recently opened posts, written when a post is opened. */
    @Dao
    public interface MubRecentDao {
        /**
         * The id primary key and REPLACE keep one row per post, so reopening a post rewrites its
         * row instead of adding another.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insert(Tables.MubRecentPost post);

        @Query("SELECT * FROM mub_recent ORDER BY timestamp DESC")
        List<Tables.MubRecentPost> getAll();
    }
}
