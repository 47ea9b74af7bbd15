package modules;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A category tab of the Mic module. */
@Entity(tableName = "mic_modules")
public class MicModule {
    @PrimaryKey
    public int moduleId;
    public String title;
    /** The order the tab's posts are asked for in (Blogger "published", WordPress "date"). */
    public String moduleKey;
}
