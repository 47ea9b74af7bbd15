/*
 * A Room row for a feed-search hit, keeping the query that found it.
 */
package entity;

import androidx.room.Entity;

/** An entry found by a feed search. */
@Entity(tableName = "feed_search_entries")
public class SearchEntry extends EntryColumns {
    public String searchQuery;
}
