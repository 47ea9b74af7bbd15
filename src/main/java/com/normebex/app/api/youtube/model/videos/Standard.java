/*
 * Filled from thumbnails.standard; Gson leaves it null when absent.
 */
package com.normebex.app.api.youtube.model.videos;

/** A video image of one size. */
public class Standard {
    public String url;
}
