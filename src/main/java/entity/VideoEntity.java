/*
 * A Room row for one YouTube search hit, keyed by the video id, with channel, timing, live flag,
 * duration, view count and thumbnail as plain columns.
 */
package entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A YouTube video found by the YouTube search. */
@Entity(tableName = "youtube_search")
public class VideoEntity {
    @PrimaryKey
    @NonNull
    public String id = "";
    public String title;
    public String channelTitle;
    public String channelId;
    public String publishedAt;
    public long publishedMillis;
    public int isLive;
    public String durationText;
    public String viewCount;
    public String thumbnailUrl;
}
