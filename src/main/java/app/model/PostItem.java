package app.model;

import entity.LinkedPost;

/**
 * A stored module post as the Mav lists show it: the post's columns with its source id under
 * postId and its link, categories and tags under url, categories and tags (the rows of the
 * recent, saved and related tables, see entity.LinkedPost).
 */
public class PostItem {
    public String postId;
    public String module;
    public String modulePlayer;
    public String title;
    public String duration;
    public String date;
    public long dateMillis;
    public String content;
    public String format;
    public String poster;
    public String thumb;
    public String thumbFull;
    public String streamData;
    public String url;
    public String categories;
    public String tags;
    public String badge1;
    public String badge2;
    public String badge3;
    /** When the row was written (recent: last opened; saved: saved at). */
    public long timestamp;

    /** Copies row into item and returns item. */
    public static <T extends PostItem> T copy(LinkedPost row, T item) {
        item.postId = row.id;
        item.module = row.module;
        item.modulePlayer = row.modulePlayer;
        item.title = row.title;
        item.duration = row.duration;
        item.date = row.date;
        item.dateMillis = row.dateMillis;
        item.content = row.content;
        item.format = row.format;
        item.poster = row.poster;
        item.thumb = row.thumb;
        item.thumbFull = row.thumbFull;
        item.streamData = row.streamData;
        item.url = row.bUrl;
        item.categories = row.bCategories;
        item.tags = row.bTags;
        item.badge1 = row.badge1;
        item.badge2 = row.badge2;
        item.badge3 = row.badge3;
        item.timestamp = row.timestamp;
        return item;
    }

    /** Same post, same row time and title: what the list differs compare. */
    public boolean sameContent(PostItem other) {
        return other != null && timestamp == other.timestamp
                && String.valueOf(title).equals(String.valueOf(other.title));
    }
}
