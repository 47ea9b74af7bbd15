/*
 * Its three nested parts match the part values getVideoDetails requests.
 */
package com.normebex.app.api.youtube.model.videos;

/** One video. */
public class Item {
    public String id;
    public Snippet snippet;
    public ContentDetails contentDetails;
    public Statistics statistics;
}
