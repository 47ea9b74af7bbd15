/*
 * Saved Mav post model, built from a LinkedPost row by PostItem.copy in from.
 */
package app.model;

import entity.LinkedPost;

/** A row of mav_saved: a Mav post saved from its player (see app.base.PostStore). */
public class SavedMavPost extends PostItem {

    public static SavedMavPost from(LinkedPost row) {
        return copy(row, new SavedMavPost());
    }
}
