/*
 * Stored posts keyed by post and module, with the blogger address in place of a url column.
 */
package entity;

import androidx.room.Entity;

@Entity(tableName = "muv_posts", primaryKeys = {"postId", "moduleId"})
public class MuvPostEntity extends ModulePost {
    public String bloggerUrl;
    public long savedAt;
}
