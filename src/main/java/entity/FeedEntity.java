/*
 * A feed row as Room stores it; the id is given by the caller, not generated.
 */
package entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A news feed: its address, kind (1 = RSS/Atom XML, else a list page) and the menu it is listed under. */
@Entity(tableName = "feeds")
public class FeedEntity {
    @PrimaryKey
    public int id;
    public int categoryId;
    public String name;
    public String url;
    public int feedType;
    public String bloggerId;
    public int isDefault;
}
