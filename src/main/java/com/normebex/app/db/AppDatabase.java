/*
 * Declares the Room database file "app_database" with every entity table, and hands out its DAOs.
 * getInstance builds it lazily with double-checked locking, registers DefaultFeeds as a Room
 * callback and may set the query executor. Room checks the stored schema against these entities
 * when it opens the file. Changing any listed entity while version stays 1, with no migrations
 * added, therefore makes opening fail. Several plain methods are aliases that return an existing
 * DAO under another name. The Clearable methods wrap one delete method of a shared DAO as a
 * lambda, so a caller can empty one table without knowing which DAO owns it.
 */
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
    // Volatile so a thread that skips the lock sees the fully built database, never a
    // half-published reference.
    private static volatile AppDatabase instance;

    /** Opens the database once per process; its queries run on the app's background executor. */
    public static AppDatabase getInstance(Context context, BackgroundExecutor executor) {
        // The unlocked check keeps later calls cheap. The second check, inside the lock, stops two
        // threads that both saw null from building two databases.
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context is used because the database lives for the whole
                    // process and must not hold on to an Activity.
                    Builder<AppDatabase> builder = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app_database");
                    builder.addCallback(new DefaultFeeds());
                    // With a null executor Room keeps its own default. Only the first successful
                    // call's context and executor count, since later calls return the existing
                    // instance.
                    if (executor != null) {
                        builder.setQueryExecutor(executor.executor);
                    }
                    instance = builder.build();
                }
            }
        }
        return instance;
    }

    // Room's generated subclass supplies the bodies of all abstract DAO getters.
    public abstract Daos.FeedDao feedDao();

    /** The feed screens' lists, detail and bookmarks. */
    public abstract EntryDao entryDao();

    /** A feed's entries as posts (TaskRunnable kind 8). */
    public abstract FeedPostDaos.FeedPostDao feedPostDao();

    /** The saved feed posts: bookmarked feed entries (TaskRunnable kind 8). */
    public abstract FeedPostDaos.SavedPostDao savedPostDao();

    public abstract Daos.MenuDao menuDao();

    /** The feed categories (menus), with the default one a deep-linked entry is filed under. */
    public abstract FeedLinkDaos.CategoryDao categoryDao();

    /** Feed entries by address or id, as deep links store and open them. */
    public abstract FeedLinkDaos.FeedItemDao feedItemDao();

    public abstract Daos.SyncEntryDao syncEntryDao();

    public abstract Daos.SearchEntryDao searchEntryDao();

    /** The feed search results, which the start screen empties whole. */
    public Daos.Clearable feedCacheDao() {
        // A method reference to deleteAll serves as the Clearable, so nothing is deleted until the
        // Clearable itself is invoked.
        return searchEntryDao()::deleteAll;
    }

    public abstract Daos.SubModuleDao subModuleDao();

    /** The same DAO as {@link #subModuleDao()}, under the Mav category worker's name. */
    public Daos.SubModuleDao getCategoryDao() {
        return subModuleDao();
    }

    public abstract Daos.MicModuleDao micModuleDao();

    public abstract Daos.MubModuleDao mubModuleDao();

    public abstract Daos.MuvModuleDao muvModuleDao();

    public abstract Daos.MavPostDao mavItemDao();

    /** The same DAO as {@link #mavItemDao()}, under the Mav category worker's name. */
    public Daos.MavPostDao getMavPostDao() {
        return mavItemDao();
    }

    public abstract Daos.MicPostDao micItemDao();

    /** The same DAO as {@link #micItemDao()}, under the name the Mic screens and workers use. */
    public Daos.MicPostDao micPostDao() {
        return micItemDao();
    }

    public abstract Daos.MubPostDao mubItemDao();

    public abstract Daos.MuvPostDao muvItemDao();

    /** The same DAO as {@link #muvItemDao()}, under the Muv category worker's name. */
    public Daos.MuvPostDao muvPostDao() {
        return muvItemDao();
    }

    public abstract Daos.YoutubeItemDao youtubeItemDao();

    public abstract Daos.VideoDao youtubeSearchDao();

    /** The same DAO as {@link #youtubeSearchDao()}, under the YouTube search worker's name. */
    public Daos.VideoDao videoDao() {
        return youtubeSearchDao();
    }

    public abstract Daos.RecentSavedDao recentSavedDao();

    public abstract Daos.MavRecentDao mavRecentDao();

    /** The same DAO as {@link #mavRecentDao()} (its rows are CachedPostEntity), under the Mav recent worker's name. */
    public Daos.MavRecentDao cachedPostDao() {
        return mavRecentDao();
    }

    public abstract Daos.MavSavedDao mavSavedDao();

    /** The saved Mav posts (TaskRunnable kind 4 saves and unsaves through it). */
    public Daos.MavSavedDao storedPostDao() {
        return mavSavedDao();
    }

    public abstract Daos.MavSearchDao getMavSearchDao();

    public abstract Daos.RelatedPostDao relatedPostDao();

    // The five Clearable methods from here share recentSavedDao, but each wraps a different clear
    // method, so emptying Mic recent leaves Mic saved intact. Each call returns a new lambda.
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

    // A DAO of its own in MubDaos, separate from the mubRecentDao() Clearable, which can only
    // empty rows through recentSavedDao.
    public abstract MubDaos.MubRecentDao mubRecentPostDao();

    // Separate from micSavedDao(), which is only a Clearable over recentSavedDao.
    public abstract MicMuvDaos.MicStoredDao micStoredDao();
}
