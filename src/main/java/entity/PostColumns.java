/*
 * The shared post fields, with two ways to move them: copyColumns copies them into another row
 * type, and toBundle writes them into a post bundle under the keys that LinkedPost.fill reads
 * back. A row type stored under a different table can be turned into another this way while
 * keeping the same content, with only the key and link columns supplied separately.
 */
package entity;

import android.os.Bundle;

/**
 * The columns that every stored module post shares: what BundleConverter puts in a post bundle.
 * Each post table adds its own key and link columns.
 */
public class PostColumns {
    public String module;
    public String modulePlayer;
    public String title;
    public String date;
    public long dateMillis;
    public String content;
    public String format;
    public String duration;
    public String poster;
    public String thumb;
    public String thumbFull;
    public String streamData;
    public String badge1;
    public String badge2;
    public String badge3;

    /** Copies these columns into {@code into} and returns it. */
    public <T extends PostColumns> T copyColumns(T into) {
        // Fields are assigned by reference; strings are immutable, so sharing them between the two
        // rows is harmless.
        into.module = module;
        into.modulePlayer = modulePlayer;
        into.title = title;
        into.date = date;
        into.dateMillis = dateMillis;
        into.content = content;
        into.format = format;
        into.duration = duration;
        into.poster = poster;
        into.thumb = thumb;
        into.thumbFull = thumbFull;
        into.streamData = streamData;
        into.badge1 = badge1;
        into.badge2 = badge2;
        into.badge3 = badge3;
        return into;
    }

    /** A post bundle of these columns with the row's id, link, categories and tags (the keys BundleConverter writes). */
    public Bundle toBundle(String id, String url, String categories, String tags) {
        Bundle b = new Bundle();
        // "post_id" is written here but LinkedPost.fill does not read it, so a round trip through
        // a bundle keeps the target row's own id.
        b.putString("post_id", id);
        b.putString("m_module", module);
        b.putString("m_module_player", modulePlayer);
        b.putString("title", title);
        b.putString("duration", duration);
        b.putString("date", date);
        // Written as a long; a reader must use getLong, since getString on this key returns the
        // default.
        b.putLong("date_millis", dateMillis);
        b.putString("content", content);
        b.putString("format", format);
        b.putString("poster", poster);
        b.putString("thumb", thumb);
        b.putString("thumbFull", thumbFull);
        b.putString("stream_data", streamData);
        // The link, categories and tags go under the "b_" keys whatever the row calls them, which
        // is why LinkedPost.fill reads them into bUrl, bCategories and bTags.
        b.putString("b_url", url);
        b.putString("b_categories", categories);
        b.putString("b_tags", tags);
        b.putString("badge1", badge1);
        b.putString("badge2", badge2);
        b.putString("badge3", badge3);
        return b;
    }
}
