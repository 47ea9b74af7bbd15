package entity;

import androidx.room.Entity;

/** A Mav post the user saved. */
@Entity(tableName = "mav_saved", primaryKeys = "id")
public class StoredPostRecord extends LinkedPost {
}
