/*
 * Search hits keyed by post id alone, so finding the same post again replaces its row.
 */
package entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import entity.PostColumns;

/** A hit of the Mub search: from the module's own source, or from a web-search source. */
@Entity(tableName = "mub_search", primaryKeys = "postId")
public class ContentEntry extends PostColumns {
    @NonNull
    public String postId = "";
    public String url;
    public String categories;
    public String tags;
    public long savedAt;
}
