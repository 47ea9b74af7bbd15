/*
 * A Room entity in mic_modules, one row per tab, keyed by moduleId.
 */
package modules;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A category tab of the Mic module. */
@Entity(tableName = "mic_modules")
public class MicModule {
    /**
     * The Room primary key; two rows can't share a moduleId.
     */
    @PrimaryKey
    public int moduleId;
    public String title;
    /** The category at the source (Blogger label, WordPress category id), the posts' "cat_id". */
    public String id;
    /** The order the tab's posts are asked for in (Blogger "published", WordPress "date"). */
    public String moduleKey;
}
