package entity;

import androidx.room.Entity;

/** A post found by the Mav search. */
@Entity(tableName = "mav_search", primaryKeys = "id")
public class MavSearchEntity extends LinkedPost {
}
