package cache;

import androidx.room.Entity;

import entity.LinkedPost;

/** A Mav post the user opened lately. */
@Entity(tableName = "mav_recent", primaryKeys = "id")
public class CachedPostEntity extends LinkedPost {
}
