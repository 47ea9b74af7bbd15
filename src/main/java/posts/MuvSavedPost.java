package posts;

import androidx.room.Entity;

import entity.LinkedPost;

/** A Muv post the user saved. */
@Entity(tableName = "muv_saved", primaryKeys = "id")
public class MuvSavedPost extends LinkedPost {
}
