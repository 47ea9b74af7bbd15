package modules;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A category tab of the Mub module. */
@Entity(tableName = "mub_modules")
public class MubModule {
    @PrimaryKey
    public int moduleId;
    public String title;
}
