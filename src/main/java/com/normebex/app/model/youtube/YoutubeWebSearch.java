/*
 * Gson model of a web search setup: URLs, headers and per-result field strings map from JSON keys,
 * and searchPage copies the search settings into a Source. Absent keys leave headers and
 * replaceChars null and replaceSpace empty.
 */
package com.normebex.app.model.youtube;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.normebex.app.model.modules.web.Source;

public class YoutubeWebSearch {

    @SerializedName("base_url")
    public String baseUrl;

    @SerializedName("search_url")
    public String searchUrl;

    @SerializedName("root")
    public String root;

    @SerializedName("headers")
    public ArrayList<String> headers = null;

    @SerializedName("url")
    public String url;

    @SerializedName("list")
    public String list;

    @SerializedName("title")
    public String title;

    @SerializedName("metadata")
    public String metadata;

    @SerializedName("channel")
    public String channel;

    @SerializedName("views")
    public String views;

    @SerializedName("date")
    public String date;

    @SerializedName("duration")
    public String duration;

    @SerializedName("replace_chars")
    public List<String> replaceChars = null;

    @SerializedName("replace_space")
    public String replaceSpace = "";

    /**
     * The search page as a web-search source: search_url with its headers, replace_chars taken out
     * of the query and replace_space put for its spaces.
     */
    public Source searchPage() {
        Source page = new Source();
        page.searchUrl = searchUrl;
        // headers and replaceChars are assigned by reference, so the Source shares these lists
        // with this object and a change to one shows in the other.
        page.headers = headers;
        page.removeChars = replaceChars;
        page.replaceSpace = replaceSpace;
        return page;
    }

}
