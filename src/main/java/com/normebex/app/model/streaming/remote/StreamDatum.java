/*
 * Gson model of one entry in RStreamData's stream_data list, mapping each snake_case JSON key to a
 * public field, with no logic of its own. Strings, lists and boxed values stay null for any key
 * the JSON omits, apart from isLoadWithIFrameYT, whose initializer gives true. Nested replace_urls
 * entries are parsed into ReplaceUrl objects from the replace package.
 */
package com.normebex.app.model.streaming.remote;

import com.normebex.app.model.streaming.replace.ReplaceUrl;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class StreamDatum {

    @SerializedName("sid")
    public String sid;

    @SerializedName("url")
    public String url;

    @SerializedName("fb_id")
    public String fbId;

    @SerializedName("player")
    public String player;

    @SerializedName("mime_type")
    public String mimeType;

    @SerializedName("wv_mime_type")
    public String wvMimeType;

    /**
     * headers, wvHeaders and headerKeys are declared as ArrayList, which Gson fills directly; the
     * other lists are declared only as List.
     */
    @SerializedName("headers")
    public ArrayList<String> headers;

    @SerializedName("wv_headers")
    public ArrayList<String> wvHeaders;

    @SerializedName("header_keys")
    public ArrayList<String> headerKeys;

    @SerializedName("wv_header_html")
    public List<String> wvHeaderHtml;

    @SerializedName("wv_css_remove")
    public List<String> wvCssRemove;

    @SerializedName("wv_h_css_remove")
    public List<String> wvHCssRemove;

    @SerializedName("wv_css_query")
    public List<String> wvCssQuery;

    @SerializedName("wv_js")
    public List<String> wvJs;

    @SerializedName("wv_js_on_pf")
    public List<String> wvJsOnPf;

    @SerializedName("wv_bg_color")
    public String wvBgColor;

    @SerializedName("wv_bg_color_error")
    public String wvBgColorError;

    /**
     * Each entry is a ReplaceUrl pair of a target and a replacement string.
     */
    @SerializedName("replace_urls")
    public List<ReplaceUrl> replaceUrls;

    @SerializedName("drm_scheme")
    public String drmScheme;

    @SerializedName("drm_license_url")
    public String drmLicenseUrl;

    @SerializedName("ua_suffix")
    public String uaSuffix;

    @SerializedName("ua_prefix")
    public String uaPrefix;

    @SerializedName("drm_license_request_headers")
    public List<String> drmLicenseRequestHeaders;

    /**
     * Boxed Boolean flags like this one stay null when their key is missing, so callers must
     * handle null as well as true and false, since unboxing null throws.
     */
    @SerializedName("is_wv_css")
    public Boolean isWvCss;

    @SerializedName("urls")
    public List<String> urls;

    @SerializedName("base_url")
    public String baseUrl;

    @SerializedName("override_urls")
    public List<String> overrideUrls;

    @SerializedName("un_override_urls")
    public List<String> unOverrideUrls;

    @SerializedName("accept_urls")
    public List<String> acceptUrls;

    @SerializedName("is_jsoup")
    public Boolean isJsoup;

    @SerializedName("is_iframe_override")
    public Boolean isIFrameOverride;

    @SerializedName("is_jsoup_override")
    public Boolean isJsoupOverride;

    @SerializedName("is_hide")
    public Boolean isHide;

    @SerializedName("is_auto_play")
    public Boolean isAutoPlay;

    @SerializedName("is_repeat_auto_play")
    public Boolean isRepeatAutoPlay;

    @SerializedName("is_wv_autoload_images")
    public Boolean isWvAutoLoadImages;

    @SerializedName("is_load_with_iframe")
    public Boolean isLoadWithIFrame;

    /**
     * The only field with a default: Gson runs the implicit no-arg constructor, so this stays true
     * when the key is absent, while an explicit JSON null still sets it to null.
     */
    @SerializedName("is_load_with_iframe_yt")
    public Boolean isLoadWithIFrameYT = true;

    @SerializedName("use_fullscreen_wv_container")
    public Boolean useFsWvContainer;

    @SerializedName("disallow_urls")
    public List<String> disallowUrls;

    @SerializedName("external_browser_urls")
    public List<String> externalBrowserUrls;

    /**
     * position, autoPlayDelayMs and refreshDelayMs are Integer, not int, so a missing key gives
     * null rather than 0.
     */
    @SerializedName("position")
    public Integer position;

    @SerializedName("url_contains")
    public List<String> urlContains;

    @SerializedName("disallow_img_urls")
    public List<String> disallowImgUrls;

    @SerializedName("auto_play_delay_ms")
    public Integer autoPlayDelayMs;

    @SerializedName("refresh_delay_ms")
    public Integer refreshDelayMs;

}
