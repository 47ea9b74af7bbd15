/*
 * A base class that is not itself an entity; Room stores these columns only in the tables of
 * entities that extend it.
 */
package entity;

import androidx.room.PrimaryKey;

/** The columns that synced feed entries and feed search hits share. */
public class EntryColumns {
    /**
     * An insert with id 0 gets a new row id from the database.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int feedId;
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
