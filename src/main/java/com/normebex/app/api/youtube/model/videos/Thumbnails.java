/*
 * Each size is its own class, but all three carry only a url.
 */
package com.normebex.app.api.youtube.model.videos;

/** The sizes of a video's image that the app uses, largest first. */
public class Thumbnails {
    public Maxres maxres;
    public Standard standard;
    public High high;
}
