/*
 * Room entity for the sub_modules table, one row per tab, keyed by moduleId, with the other
 * columns stored as given.
 */
package modules;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A tab of the Mav home: a category of posts (sub_module_mav) or a YouTube list (sub_module_youtube). */
@Entity(tableName = "sub_modules")
public class SubModule {
    @PrimaryKey
    public int moduleId;
    public String id;
    public String title;
    public String subModuleType;
    public String layoutType;
    public int isChannel;
    public String slug;
}
