/*
 * Gson fills these from the snippet part. publishedAt stays a date string, and thumbnails holds
 * the three sizes the app reads.
 */
package com.normebex.app.api.youtube.model.videos;

/** A video's title, date, channel and images; liveBroadcastContent is "live" while it streams. */
public class Snippet {
    public String title;
    public String publishedAt;
    public String liveBroadcastContent;
    public String channelId;
    public String channelTitle;
    public Thumbnails thumbnails;
}
