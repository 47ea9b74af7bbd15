/*
 * Search hits keyed by post id alone; finding the same post again replaces its row.
 */
package entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/** A post found by the Mic search. */
@Entity(tableName = "mic_search", primaryKeys = "postId")
public class MicSearchEntity extends PostColumns {
    @NonNull
    public String postId = "";
    public String url;
    public String categories;
    public String tags;
    public long savedAt;
}
