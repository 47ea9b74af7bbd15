/*
 * Maps a LinkedPost row into a list model. copy first lets the row fill the shared PostColumns
 * fields, then renames the row's id and b-prefixed fields onto postId, url, categories and tags.
 */
package app.model;

import entity.LinkedPost;
import entity.PostColumns;

/**
 * A stored module post as the Mav lists show it: the post's columns with its source id under
 * postId and its link, categories and tags under url, categories and tags (the rows of the
 * recent, saved and related tables, see entity.LinkedPost).
 */
public class PostItem extends PostColumns {
    public String postId;
    public String url;
    public String categories;
    public String tags;
    /** When the row was written (recent: last opened; saved: saved at). */
    public long timestamp;

    /** Copies row into item and returns item. */
    public static <T extends PostItem> T copy(LinkedPost row, T item) {
        // The value copyColumns returns is not kept; item itself is filled and returned, so
        // callers keep their subclass type through T.
        row.copyColumns(item);
        item.postId = row.id;
        item.url = row.bUrl;
        item.categories = row.bCategories;
        item.tags = row.bTags;
        item.timestamp = row.timestamp;
        return item;
    }
}
