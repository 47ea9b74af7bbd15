/*
 * A query result shape: Room fills each field whose name matches a result column and leaves the
 * rest at Java defaults.
 */
package entity;

import androidx.room.Ignore;

/**
 * One feed entry as the detail screen shows it: the entry's columns joined with its feed's name and
 * kind (see EntryDao.findEntry / findSearchEntry). Not a table.
 */
public class EntryRecord {
    /**
     * Matched by name, so a query must alias its columns to these field names for them to be
     * filled.
     */
    public int id;
    public int feedId;
    public String title;
    public String link;
    /** The entry's thumbnail. */
    public String imageUrl;
    public String content;
    public String description;
    public String feedTitle;
    public int feedType;
    public String author;
    /** A date as text, for rows that have no millis; empty for feed entries. */
    public String date;
    public long dateMillis;
    /** 1 when the page shows the "visit website" button; no table stores it, so it stays 0. */
    @Ignore
    public int visitWebsite;
    public String streamData;
    public String commentsUrl;
    public int isFavorite;
    /** The feed's address (FeedPostDaos.FeedPostDao.getByFeed fills it). */
    public String feedUrl;
    /** The feed's icon; feeds store none, so it stays null. */
    public String feedIcon;
    /** The entry's category text (feed_entries.category). */
    public String categories;
    /** The entry's tags; entries store none, so it stays null. */
    public String tags;
}
