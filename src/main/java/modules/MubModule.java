/*
 * A Room entity in mub_modules, one row per tab. categoryName holds the request order, not a
 * display name.
 */
package modules;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A category tab of the Mub module. */
@Entity(tableName = "mub_modules")
public class MubModule {
    /**
     * The Room primary key; two rows can't share a moduleId.
     */
    @PrimaryKey
    public int moduleId;
    public String title;
    /** The category at the source (Blogger label, WordPress category id), the posts' "cat_id". */
    public String id;
    /** The order of the tab's posts, sent with each page request (e.g. "published", "date"). */
    public String categoryName;
}
