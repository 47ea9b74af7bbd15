/*
 * Gson fills every field by its exact JSON name, so a renamed field silently stays null. labels,
 * images and author are nested arrays or objects.
 */
package com.normebex.app.api.blogger.model;

import java.util.List;

/** One Blogger API v3 post. Dates are RFC 3339 strings. */
public class Item {
    public String id;
    public String title;
    public String content;
    public String published;
    public String updated;
    public String url;
    public List<String> labels;
    public List<Image> images;
    public Author author;

    public static class Image {
        public String url;
    }

    public static class Author {
        public String displayName;
    }
}
