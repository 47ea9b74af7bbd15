/*
 * A Room-style row of a feed entry with public fields. Two fields are stored under other column
 * names, and postId is kept out of storage.
 */
package app.feed;

import androidx.room.ColumnInfo;
import androidx.room.Ignore;

/**
 * A feed entry as a deep link stores it (a row of "feed_entries"): its page address, title,
 * picture and text; postId is the source's own post id, known only right after parsing.
 */
public class FeedItem {
    public int id;
    public int feedId;
    public int categoryId;
    /**
     * The field is url, but Room reads and writes the column "link"; queries must use the column
     * name.
     */
    @ColumnInfo(name = "link")
    public String url;
    public String title;
    public String description;
    public String content;
    /**
     * Likewise thumbUrl maps to the column "thumbnail".
     */
    @ColumnInfo(name = "thumbnail")
    public String thumbUrl;
    public String author;
    public long pubDate;
    public long timestamp;
    public String streamData;
    @Ignore
    public String postId;
}
