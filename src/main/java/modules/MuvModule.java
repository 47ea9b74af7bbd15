/*
 * A Room entity in muv_modules, one row per tab, keyed by moduleId.
 */
package modules;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A category tab of the Muv module. */
@Entity(tableName = "muv_modules")
public class MuvModule {
    /**
     * The Room primary key; two rows can't share a moduleId.
     */
    @PrimaryKey
    public int moduleId;
    public String title;
    /** The category's id at the source (Blogger label, WordPress category), the posts' "cat_id". */
    public String id;
    /** The order the tab's posts are asked for in (Blogger "published", WordPress "date"). */
    public String categoryKey;
}
