/*
 * Gson maps the JSON by field name. title and content arrive as objects whose rendered string
 * holds the HTML, and featuredMediaUrl is read from jetpack_featured_media_url.
 */
package com.normebex.app.api.wordpress.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A WordPress REST v2 post. */
public class Post {
    public long id;
    public String date;
    public String link;
    public Rendered title;
    public Rendered content;
    public List<Integer> categories;
    public List<Integer> tags;
    @SerializedName("jetpack_featured_media_url")
    public String featuredMediaUrl;

    public static class Rendered {
        public String rendered;
    }
}
