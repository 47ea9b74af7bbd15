/*
 * The view count arrives as a JSON string, so it is kept as a String.
 */
package com.normebex.app.api.youtube.model.videos;

/** A video's counts. */
public class Statistics {
    public String viewCount;
}
