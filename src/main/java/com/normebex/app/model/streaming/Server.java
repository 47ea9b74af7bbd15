/*
 * Gson-mapped entry of StreamData.servers whose keys match StreamDatum's, so one JSON object can
 * fill either type. Lists and strings left out of the JSON stay null and primitive fields read as
 * false or 0, so readers of the web-view settings get null, not empty lists.
 */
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

    /**
     * A primitive int: a server whose JSON omits position gets 0.
     */
    @SerializedName("position")
    public int position;

    @SerializedName("wv_bg_color")
    public String wvBgColor;

    /**
     * The four is_* switches are primitive booleans, so each is false unless its key is present
     * and true.
     */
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

    // ---- how a "WEB_FS" server is shown in the module web view (same JSON names as StreamDatum) ----

    /** The user agent the page is loaded with; empty: the remote default. */
    @SerializedName("user_agent")
    public String userAgent;

    /**
     * ua_prefix and ua_suffix are separate strings beside user_agent; like it, each stays null
     * when absent.
     */
    @SerializedName("ua_prefix")
    public String uaPrefix;

    @SerializedName("ua_suffix")
    public String uaSuffix;

    /** Extra request headers, each "Name: value". */
    @SerializedName("wv_headers")
    public List<String> wvHeaders;

    /** Scripts run on every loaded resource of the page. */
    @SerializedName("wv_js")
    public List<String> wvJs;

    /** Scripts run when the page has finished loading. */
    @SerializedName("wv_js_on_pf")
    public List<String> wvJsOnPf;

    /** HTML added to the head of an iframe-wrapped page. */
    @SerializedName("wv_header_html")
    public List<String> wvHeaderHtml;

    /** The CSS query of the element kept in the body of an iframe-wrapped page. */
    @SerializedName("wv_css_query")
    public List<String> wvCssQuery;

    @SerializedName("wv_h_css_remove")
    public List<String> wvHCssRemove;

    @SerializedName("wv_css_remove")
    public List<String> wvCssRemove;

    @SerializedName("wv_bg_color_error")
    public String wvBgColorError;

    /**
     * Uses the same base_url key as StreamData.baseUrl.
     */
    @SerializedName("base_url")
    public String baseUrl;

    /** URL parts that open in the browser instead. */
    @SerializedName("external_browser_urls")
    public List<String> externalBrowserUrls;

    /** URL parts that are loaded through the HTML parser or an iframe (see isJsoupOverride/isIFrameOverride). */
    @SerializedName("jsoup_urls")
    public List<String> jsoupUrls;

    /** URL parts whose requests are answered with an empty body. */
    @SerializedName("disallow_urls")
    public List<String> disallowUrls;

}
