/*
 * Recent Mav post model; from fills a new instance from a LinkedPost row through PostItem.copy.
 */
package app.model;

import entity.LinkedPost;

/** A row of mav_recent: a Mav post opened lately (written by the players, see app.base.PostStore). */
public class RecentMavPost extends PostItem {

    public static RecentMavPost from(LinkedPost row) {
        return copy(row, new RecentMavPost());
    }
}
