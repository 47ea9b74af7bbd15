/*
 * A plain field holder with no Room annotations, pairing the source feed's identity and display
 * settings with one post's content, links, dates and save time.
 */
package feed;

/** A feed post kept among the saved posts (app.fragment.TaskRunnable kind 8 copies them). */
public class SavedPost {
    public int feedId;
    public String feedUrl;
    public String feedTitle;
    public String feedIcon;
    public int feedType;
    public int visitWebsite;
    public String title;
    public String author;
    public String date;
    public long dateMillis;
    public long savedAt;
    public String link;
    public String imageUrl;
    public String content;
    public String categories;
    public String tags;
    public String commentsUrl;
}
