/*
 * A menu row; the id is given by the caller, not generated.
 */
package entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A feed category of the home menu. */
@Entity(tableName = "menus")
public class MenuEntity {
    @PrimaryKey
    public int id;
    public String title;
}
