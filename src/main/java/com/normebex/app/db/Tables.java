/*
 * Defines Room entities that reuse existing model classes and add only a table name and key. One
 * entity adds a module id to a video so it can be stored per YouTube tab; the others give the
 * columns of LinkedPost to separate recent and saved tables for Mic, Mub and YouTube.
 */
package com.normebex.app.db;

import androidx.room.Entity;

import entity.LinkedPost;
import entity.VideoEntity;

/** The tables of the Mav home's YouTube tabs and of the recent and saved Mic, Mub and YouTube posts. */
public final class Tables {
    /**
     * Only a holder for the nested entities, so it is never instantiated.
     */
    private Tables() {}

    /** A video of a YouTube tab of the Mav home. */
    @Entity(tableName = "youtube_items", primaryKeys = {"id", "moduleId"})
    public static class YoutubeItem extends VideoEntity {
        // Part of the primary key with id, so the same video may appear once in each tab.
        public int moduleId;
    }

    /**
     * Adds no fields; the columns come from LinkedPost, and the id key lets REPLACE inserts keep
     * one row per post. The same holds for the five tables below.
     */
    @Entity(tableName = "mic_recent", primaryKeys = "id")
    public static class MicRecentPost extends LinkedPost {}

    @Entity(tableName = "mic_saved", primaryKeys = "id")
    public static class MicSavedPost extends LinkedPost {}

    @Entity(tableName = "mub_recent", primaryKeys = "id")
    public static class MubRecentPost extends LinkedPost {}

    @Entity(tableName = "mub_saved", primaryKeys = "id")
    public static class MubSavedPost extends LinkedPost {}

    @Entity(tableName = "youtube_recent", primaryKeys = "id")
    public static class YoutubeRecentPost extends LinkedPost {}

    @Entity(tableName = "youtube_saved", primaryKeys = "id")
    public static class YoutubeSavedPost extends LinkedPost {}
}
