/*
 * A Room row for one Muv search hit, keyed by postId.
 */
package entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/** A post found by the Muv search. */
@Entity(tableName = "muv_search", primaryKeys = "postId")
public class SearchResultEntity extends PostColumns {
    /**
     * Non-null because it is the table's primary key.
     */
    @NonNull
    public String postId = "";
    public String bloggerUrl;
    public String categories;
    public String tags;
    public long savedAt;
}
