/*
 * Filled from thumbnails.maxres; null when the answer lacks that size.
 */
package com.normebex.app.api.youtube.model.videos;

/** A video image of one size. */
public class Maxres {
    public String url;
}
