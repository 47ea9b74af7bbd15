/*
 * Related-post model; from builds one from a LinkedPost through PostItem.copy.
 */
package app.model;

import entity.LinkedPost;

/** A row of related_posts: a post sharing a label with the one being played. */
public class PostRecord extends PostItem {

    public static PostRecord from(LinkedPost row) {
        return copy(row, new PostRecord());
    }
}
