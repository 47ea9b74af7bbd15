/*
 * The table key pairs id with position, so one post asked for by two sub-modules keeps a row for
 * each.
 */
package entity;

import androidx.room.Entity;

/** A post of a Mav category page; position is the sub-module that asked for it. */
@Entity(tableName = "mav_posts", primaryKeys = {"id", "position"})
public class MavPostEntity extends LinkedPost {
    public int position;
}
