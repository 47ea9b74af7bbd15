package app.model;

/**
 * A post of a Mav category list (a row of mav_posts) with the sub-module it was asked for under
 * moduleId and its link, categories and tags under bUrl, bCategories and bTags.
 */
public class MavPostEntity {
    public String postId;
    public int moduleId;
    public String module;
    public String modulePlayer;
    public String title;
    public String duration;
    public String date;
    public long dateMillis;
    public String content;
    public String format;
    public String poster;
    public String thumb;
    public String thumbFull;
    public String streamData;
    public String bUrl;
    public String bCategories;
    public String bTags;
    public String badge1;
    public String badge2;
    public String badge3;

    public static MavPostEntity from(entity.MavPostEntity row) {
        MavPostEntity item = new MavPostEntity();
        item.postId = row.id;
        item.moduleId = row.position;
        item.module = row.module;
        item.modulePlayer = row.modulePlayer;
        item.title = row.title;
        item.duration = row.duration;
        item.date = row.date;
        item.dateMillis = row.dateMillis;
        item.content = row.content;
        item.format = row.format;
        item.poster = row.poster;
        item.thumb = row.thumb;
        item.thumbFull = row.thumbFull;
        item.streamData = row.streamData;
        item.bUrl = row.bUrl;
        item.bCategories = row.bCategories;
        item.bTags = row.bTags;
        item.badge1 = row.badge1;
        item.badge2 = row.badge2;
        item.badge3 = row.badge3;
        return item;
    }
}
