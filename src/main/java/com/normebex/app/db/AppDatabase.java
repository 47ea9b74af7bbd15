package com.normebex.app.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.auth.BackgroundExecutor;
import cache.CachedPostEntity;
import entities.CachedPost;
import entities.ContentEntry;
import entity.FeedEntity;
import entity.MavPostEntity;
import entity.MavSearchEntity;
import entity.PostRecord;
import entity.MenuEntity;
import entity.MicPostEntity;
import entity.MicSearchEntity;
import entity.MuvPostEntity;
import entity.SearchEntry;
import entity.SearchResultEntity;
import entity.StoredPostRecord;
import entity.SyncEntry;
import entity.VideoEntity;
import modules.MicModule;
import modules.MubModule;
import modules.MuvModule;
import modules.SubModule;
import posts.MuvPost;
import posts.MuvSavedPost;

/** The app's one Room database: feeds and their entries, the module tabs and their posts, recent and saved posts. */
@Database(version = 1, exportSchema = false, entities = {
        FeedEntity.class, MenuEntity.class, SyncEntry.class, SearchEntry.class,
        SubModule.class, MicModule.class, MubModule.class, MuvModule.class,
        MavPostEntity.class, MavSearchEntity.class, PostRecord.class, MicPostEntity.class, CachedPost.class, MuvPostEntity.class,
        Tables.YoutubeItem.class, VideoEntity.class,
        CachedPostEntity.class, StoredPostRecord.class, MuvPost.class, MuvSavedPost.class,
        Tables.MicRecentPost.class, Tables.MicSavedPost.class, Tables.MubRecentPost.class,
        Tables.MubSavedPost.class, Tables.YoutubeRecentPost.class, Tables.YoutubeSavedPost.class,
        MicSearchEntity.class, SearchResultEntity.class,
        ContentEntry.class})
public abstract class AppDatabase extends RoomDatabase {
    private static volatile AppDatabase instance;

    /** Opens the database once per process; its queries run on the app's background executor. */
    public static AppDatabase getInstance(Context context, BackgroundExecutor executor) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    Builder<AppDatabase> builder = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app_database");
                    if (executor != null) {
                        builder.setQueryExecutor(executor.executor);
                    }
                    instance = builder.build();
                }
            }
        }
        return instance;
    }

    public abstract Daos.FeedDao feedDao();

    public abstract Daos.MenuDao menuDao();

    public abstract Daos.SyncEntryDao syncEntryDao();

    public abstract Daos.SearchEntryDao searchEntryDao();

    public abstract Daos.SubModuleDao subModuleDao();

    public abstract Daos.MicModuleDao micModuleDao();

    public abstract Daos.MubModuleDao mubModuleDao();

    public abstract Daos.MuvModuleDao muvModuleDao();

    public abstract Daos.MavPostDao mavItemDao();

    public abstract Daos.MicPostDao micItemDao();

    public abstract Daos.MubPostDao mubItemDao();

    public abstract Daos.MuvPostDao muvItemDao();

    public abstract Daos.YoutubeItemDao youtubeItemDao();

    public abstract Daos.VideoDao youtubeSearchDao();

    public abstract Daos.RecentSavedDao recentSavedDao();

    public abstract Daos.MavRecentDao mavRecentDao();

    public abstract Daos.MavSavedDao mavSavedDao();

    public abstract Daos.MavSearchDao getMavSearchDao();

    public abstract Daos.RelatedPostDao relatedPostDao();

    public Daos.Clearable micRecentDao() {
        return recentSavedDao()::clearMicRecent;
    }

    public Daos.Clearable micSavedDao() {
        return recentSavedDao()::clearMicSaved;
    }

    public Daos.Clearable mubRecentDao() {
        return recentSavedDao()::clearMubRecent;
    }

    public Daos.Clearable youtubeRecentDao() {
        return recentSavedDao()::clearYoutubeRecent;
    }

    public Daos.Clearable youtubeSavedDao() {
        return recentSavedDao()::clearYoutubeSaved;
    }

    public abstract MicMuvDaos.MicSearchDao micSearchDao();

    public abstract MicMuvDaos.MuvSearchDao muvSearchDao();

    public abstract MicMuvDaos.MuvRecentDao muvRecentDao();

    public abstract MicMuvDaos.MuvSavedDao muvSavedDao();

    /** The Mub search hits. */
    public abstract MubDaos.MubSearchDao postDao();

    public abstract MubDaos.MubSavedDao mubSavedDao();
}
