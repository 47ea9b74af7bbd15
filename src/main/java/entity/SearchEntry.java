package entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** An entry found by a feed search. */
@Entity(tableName = "feed_search_entries")
public class SearchEntry {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int feedId;
    public String searchQuery;
    public String author;
    public String category;
    public String commentsUrl;
    public String enclosureUrl;
    public String enclosureType;
    public String title;
    public String description;
    public long pubDate;
    public long timestamp;
    public String streamData;
    public String content;
    public String link;
    public String mediaType;
    public int isRead;
    public int isFavorite;
    public String thumbnail;
}
