package com.normebex.app.model.streaming.remote;

import com.normebex.app.model.streaming.replace.ReplaceUrl;

import java.util.ArrayList;
import java.util.List;

import rd.b_2;

/**
 * One stream entry. Flags are boxed Boolean and counts boxed Integer, so a field that is never
 * assigned stays null rather than false or 0. Check for null before unboxing, or a missing value
 * throws a NullPointerException.
 */
public class StreamDatum {

    @b_2("sid")
    public String sid;

    @b_2("url")
    public String url;

    @b_2("fb_id")
    public String fbId;

    @b_2("player")
    public String player;

    @b_2("mime_type")
    public String mimeType;

    @b_2("wv_mime_type")
    public String wvMimeType;

    @b_2("headers")
    public ArrayList<String> headers;

    @b_2("wv_headers")
    public ArrayList<String> wvHeaders;

    @b_2("header_keys")
    public ArrayList<String> headerKeys;

    @b_2("wv_header_html")
    public List<String> wvHeaderHtml;

    @b_2("wv_css_remove")
    public List<String> wvCssRemove;

    @b_2("wv_h_css_remove")
    public List<String> wvHCssRemove;

    @b_2("wv_css_query")
    public List<String> wvCssQuery;

    @b_2("wv_js")
    public List<String> wvJs;

    @b_2("wv_js_on_pf")
    public List<String> wvJsOnPf;

    @b_2("wv_bg_color")
    public String wvBgColor;

    @b_2("wv_bg_color_error")
    public String wvBgColorError;

    /**
     * Each entry pairs a target string with its replacement, as defined in ReplaceUrl.
     */
    @b_2("replace_urls")
    public List<ReplaceUrl> replaceUrls;

    @b_2("drm_scheme")
    public String drmScheme;

    @b_2("drm_license_url")
    public String drmLicenseUrl;

    @b_2("ua_suffix")
    public String uaSuffix;

    @b_2("ua_prefix")
    public String uaPrefix;

    @b_2("drm_license_request_headers")
    public List<String> drmLicenseRequestHeaders;

    @b_2("is_wv_css")
    public Boolean isWvCss;

    @b_2("urls")
    public List<String> urls;

    @b_2("base_url")
    public String baseUrl;

    @b_2("override_urls")
    public List<String> overrideUrls;

    @b_2("un_override_urls")
    public List<String> unOverrideUrls;

    @b_2("accept_urls")
    public List<String> acceptUrls;

    @b_2("is_jsoup")
    public Boolean isJsoup;

    @b_2("is_iframe_override")
    public Boolean isIFrameOverride;

    @b_2("is_jsoup_override")
    public Boolean isJsoupOverride;

    @b_2("is_hide")
    public Boolean isHide;

    @b_2("is_auto_play")
    public Boolean isAutoPlay;

    @b_2("is_repeat_auto_play")
    public Boolean isRepeatAutoPlay;

    @b_2("is_wv_autoload_images")
    public Boolean isWvAutoLoadImages;

    @b_2("is_load_with_iframe")
    public Boolean isLoadWithIFrame;

    /**
     * This is the only field with a default. It stays true unless it is overwritten, so a missing
     * value reads as enabled rather than null.
     */
    @b_2("is_load_with_iframe_yt")
    public Boolean isLoadWithIFrameYT = true;

    @b_2("use_fullscreen_wv_container")
    public Boolean useFsWvContainer;

    @b_2("disallow_urls")
    public List<String> disallowUrls;

    @b_2("external_browser_urls")
    public List<String> externalBrowserUrls;

    /**
     * Boxed like the flags, so an unassigned position is null, not 0.
     */
    @b_2("position")
    public Integer position;

    @b_2("url_contains")
    public List<String> urlContains;

    @b_2("disallow_img_urls")
    public List<String> disallowImgUrls;

    @b_2("auto_play_delay_ms")
    public Integer autoPlayDelayMs;

    @b_2("refresh_delay_ms")
    public Integer refreshDelayMs;

}
