/*
 * Turns a stored Mav post row into the list model: copyColumns fills the shared post columns, then
 * from copies the id and the link fields under their list names.
 */
package app.model;

import entity.PostColumns;

/**
 * A post of a Mav category list (a row of mav_posts) with the sub-module it was asked for under
 * moduleId and its link, categories and tags under bUrl, bCategories and bTags.
 */
public class MavPostEntity extends PostColumns {
    public String postId;
    public int moduleId;
    public String bUrl;
    public String bCategories;
    public String bTags;

    public static MavPostEntity from(entity.MavPostEntity row) {
        MavPostEntity item = row.copyColumns(new MavPostEntity());
        item.postId = row.id;
        // moduleId is read from the row's position column, not from a field of that name.
        item.moduleId = row.position;
        item.bUrl = row.bUrl;
        item.bCategories = row.bCategories;
        item.bTags = row.bTags;
        return item;
    }
}
