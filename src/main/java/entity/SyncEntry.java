package entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** An entry of a synced feed. */
@Entity(tableName = "feed_entries")
public class SyncEntry {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int feedId;
    public int categoryId;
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
    /** 0 until the entry has been handed on as pending (see SyncEntryDao.markItems), then 1. */
    public int isMarked;
}
