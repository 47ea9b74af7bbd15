package posts;

import androidx.room.Entity;

import entity.LinkedPost;

/** A Muv post the user opened lately. */
@Entity(tableName = "muv_recent", primaryKeys = "id")
public class MuvPost extends LinkedPost {
}
