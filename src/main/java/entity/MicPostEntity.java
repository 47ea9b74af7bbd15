/*
 * Stored Mic posts keyed by post and module, so each module keeps its own copy.
 */
package entity;

import androidx.room.Entity;

@Entity(tableName = "mic_posts", primaryKeys = {"postId", "moduleId"})
public class MicPostEntity extends ModulePost {
    public String url;
    public long savedAt;
}
