package entity;

import androidx.room.Entity;

/** A post related to the one being played. */
@Entity(tableName = "related_posts", primaryKeys = "id")
public class PostRecord extends LinkedPost {
}
