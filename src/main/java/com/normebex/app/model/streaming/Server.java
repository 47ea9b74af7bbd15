package com.normebex.app.model.streaming;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One server of a stream: where it plays and how the web view treats it. Same JSON names as the
 * matching fields of StreamDatum.
 */
public class Server {

    @SerializedName("fb_id")
    public String fbId;

    @SerializedName("title")
    public String title;

    @SerializedName("player")
    public String player;

    @SerializedName("url")
    public String url;

    @SerializedName("position")
    public int position;

    @SerializedName("wv_bg_color")
    public String wvBgColor;

    @SerializedName("is_jsoup")
    public boolean isJsoup;

    @SerializedName("is_jsoup_override")
    public boolean isJsoupOverride;

    @SerializedName("is_iframe_override")
    public boolean isIFrameOverride;

    @SerializedName("is_load_with_iframe")
    public boolean isLoadWithIFrame;

    @SerializedName("override_urls")
    public List<String> overrideUrls;

}
