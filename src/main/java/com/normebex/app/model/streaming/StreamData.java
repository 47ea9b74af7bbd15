package com.normebex.app.model.streaming;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * What a post or feed entry plays: its titles and images and the servers it streams from. Carried as
 * JSON in the "stream data" of posts and entries.
 */
public class StreamData {
    public String title;
    public String module;
    public String format;
    public String poster;
    public String thumb;
    @SerializedName("thumb_alt")
    public String thumbAlt;
    public List<Server> servers;
}
