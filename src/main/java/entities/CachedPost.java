/*
 * Stored posts keyed by post and module, so one post listed by two modules keeps two rows.
 */
package entities;

import androidx.room.Entity;

import entity.ModulePost;

/** A post of a Mub category page. */
@Entity(tableName = "mub_posts", primaryKeys = {"postId", "moduleId"})
public class CachedPost extends ModulePost {
    public String url;
    public long cachedAt;
}
