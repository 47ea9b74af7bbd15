package entity;

import androidx.annotation.NonNull;

/** A post keyed by its source id, with its link, categories and tags: the recent, saved and related rows. */
public class LinkedPost extends PostColumns {
    @NonNull
    public String id = "";
    public String bUrl;
    public String bCategories;
    public String bTags;
    public long timestamp;
}
