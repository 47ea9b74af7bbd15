package com.normebex.app.db;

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
    private MicMuvDaos() {}

    @Dao
    public interface MicSearchDao {
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertAll(List<MicSearchEntity> posts);

        @Query("DELETE FROM mic_search")
        void deleteAll();
    }

    @Dao
    public interface MuvSearchDao {
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertAll(List<SearchResultEntity> posts);
    }

    @Dao
    public interface MuvRecentDao extends Daos.Clearable {
        @Query("SELECT * FROM muv_recent ORDER BY timestamp DESC")
        List<MuvPost> getAll();

        @Query("SELECT * FROM muv_recent WHERE id = :id")
        MuvPost getById(String id);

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

        @Query("SELECT * FROM muv_saved WHERE id = :id")
        MuvSavedPost getById(String id);

        @Update
        void update(MuvSavedPost post);

        @Override
        @Query("DELETE FROM muv_saved")
        void clearAll();
    }
}
