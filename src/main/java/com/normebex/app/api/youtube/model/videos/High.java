/*
 * Filled from thumbnails.high; null when the answer lacks that size.
 */
package com.normebex.app.api.youtube.model.videos;

/** A video image of one size. */
public class High {
    public String url;
}
