/*
 * A Room row for one synced feed entry, with its category and pending mark.
 */
package entity;

import androidx.room.Entity;

/** An entry of a synced feed. */
@Entity(tableName = "feed_entries")
public class SyncEntry extends EntryColumns {
    public int categoryId;
    /** 0 until the entry has been handed on as pending (see SyncEntryDao.markItems), then 1. */
    public int isMarked;
}
