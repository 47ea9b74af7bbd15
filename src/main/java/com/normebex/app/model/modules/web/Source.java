/*
 * Gson-mapped description of one search site in WebSearch.sources; which fields matter depends on
 * _native, with API sites using searchUrl and scraped sites the selector fields.
 */
package com.normebex.app.model.modules.web;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One site of the Mub web search. native is "Blogger", "WordPress" or "YouTube" for those APIs
 * (searchUrl then takes the query and, for Blogger and YouTube, the key); any other site is an
 * HTML page scraped with the CSS selectors root, list, title, url and thumb, each hit becoming a
 * copy of the streamData template (a StreamData JSON text) playing the hit's link.
 */
public class Source {
    @SerializedName("search_url")
    public String searchUrl;

    @SerializedName("base_url")
    public String baseUrl;

    /**
     * Named with a leading underscore because native is a Java keyword; the JSON key stays
     * "native".
     */
    @SerializedName("native")
    public String _native;

    /** What a space in the query becomes; unchanged when empty. */
    @SerializedName("replace_space")
    public String replaceSpace;

    /** Texts taken out of the query. */
    @SerializedName("remove_chars")
    public List<String> removeChars;

    /** "Name: value" lines sent with the request. */
    @SerializedName("headers")
    public ArrayList<String> headers;

    @SerializedName("root")
    public String root;

    @SerializedName("list")
    public String list;

    @SerializedName("title")
    public String title;

    @SerializedName("url")
    public String url;

    @SerializedName("thumb")
    public String thumb;

    /** The address stored as the hits' link, in place of the module's. */
    @SerializedName("traffic_url")
    public String trafficUrl;

    /**
     * A JSON text rather than a nested object, so Gson keeps it as a string that becomes a
     * StreamData copy for each hit.
     */
    @SerializedName("stream_data")
    public String streamData;

    /** Searched in a web view by the search screen rather than by the background search. */
    @SerializedName("is_search_with_webview")
    public boolean isSearchWithWebView;
}
