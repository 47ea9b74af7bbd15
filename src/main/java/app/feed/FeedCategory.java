/*
 * Holds a feed category's id and title as public fields, with no logic.
 */
package app.feed;

/** A feed category (a home-menu entry, table "menus"): the one a deep-linked feed entry is filed under. */
public class FeedCategory {
    public int id;
    public String title;
}
