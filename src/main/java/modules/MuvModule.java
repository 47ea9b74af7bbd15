package modules;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A category tab of the Muv module. */
@Entity(tableName = "muv_modules")
public class MuvModule {
    @PrimaryKey
    public int moduleId;
    public String title;
    /** The order the tab's posts are asked for in (Blogger "published", WordPress "date"). */
    public String categoryKey;
}
