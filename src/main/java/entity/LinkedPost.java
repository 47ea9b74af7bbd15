/*
 * A base for post rows keyed by a text id, able to fill its columns from a post bundle.
 */
package entity;

import android.os.BaseBundle;

import androidx.annotation.NonNull;

/** A post keyed by its source id, with its link, categories and tags: the recent, saved and related rows. */
public class LinkedPost extends PostColumns {
    @NonNull
    public String id = "";
    public String bUrl;
    public String bCategories;
    public String bTags;
    public long timestamp;

    /** Takes the post's columns from a post bundle (see BundleConverter); the key and timestamp stay. */
    public void fill(BaseBundle bundle) {
        // Bundle.getString with a default also returns the default when the stored value is null,
        // so a null module from toBundle comes back as "".
        module = bundle.getString("m_module", "");
        modulePlayer = bundle.getString("m_module_player", "");
        title = bundle.getString("title");
        date = bundle.getString("date");
        // An absent "date_millis" reads as 0, and absent strings other than the module fields read
        // as null.
        dateMillis = bundle.getLong("date_millis");
        content = bundle.getString("content");
        format = bundle.getString("format");
        duration = bundle.getString("duration");
        poster = bundle.getString("poster");
        thumb = bundle.getString("thumb");
        thumbFull = bundle.getString("thumbFull");
        streamData = bundle.getString("stream_data");
        bUrl = bundle.getString("b_url");
        bCategories = bundle.getString("b_categories");
        bTags = bundle.getString("b_tags");
        badge1 = bundle.getString("badge1");
        badge2 = bundle.getString("badge2");
        badge3 = bundle.getString("badge3");
    }
}
