/*
 * Reads every value from the shared Firebase Remote Config instance at the moment of the call, so
 * results change once a fetch is activated; nothing is cached here. For an unset key the library
 * returns an empty string, false or zero. Several getters replace empty or non-positive values
 * with built-in defaults. initRemoteConfig fetches first, then stores the module versions in the
 * default shared preferences, changes a refresh key and finally marks the fetch complete in
 * PrefsStore. Many methods are second names for the same key.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import androidx.preference.PreferenceManager;
import java.util.UUID;

import app.tasks.ModuleLoadRunnable;

/**
 * The app's typed getters over Firebase Remote Config.
 */
public final class RemoteConfig {

    private RemoteConfig() {}

    /**
     * Fetches and activates the remote values; the fetch counts as complete even when it failed.
     * Then each module's "module_&lt;m&gt;_json_version" setting is brought up to date, which rebuilds
     * the module's tabs when it changed, and "menu_refresh" gets a fresh value, which shows the
     * new module flags in the open drawer.
     */
    public static void initRemoteConfig(Context context) {
        // The application context is captured so that the completion callback, which can run after
        // the caller is gone, keeps no activity alive.
        Context appContext = context.getApplicationContext();
        // addOnCompleteListener fires on success and on failure alike, so the steps below also run
        // after a failed fetch, with whatever values are active then.
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
                .addOnCompleteListener(task -> {
                    // Versions are written before the refresh key and the completion flag, so
                    // anything that reacts to those two already sees the new versions in memory.
                    storeModuleVersions(appContext);
                    // A random UUID always differs from the stored value, so preference change
                    // listeners on this key are notified on every run.
                    PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                            .putString("menu_refresh", UUID.randomUUID().toString()).apply();
                    // This is set last, so a reader that sees true knows the steps above have run.
                    PrefsStore.setRemoteConfigFetchComplete(appContext, true);
                });
    }

    /**
     * The version of each module's config: the remote "module_&lt;m&gt;_json_version" when set, else
     * a digest of "module_&lt;m&gt;_json" (so a changed config is a new version); and the module's
     * source address from that JSON, so links and pushes of its site are known before its home opens.
     */
    public static void storeModuleVersions(Context context) {
        // One editor collects all four versions and applies them together after the loop. Until
        // apply() they are not visible in the preferences, including to the storeSource calls made
        // inside the loop.
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The module list is fixed. A module missing here gets neither a stored version nor a
        // stored source.
        for (String module : new String[]{"mav", "mic", "mub", "muv"}) {
            // For module mic the key is module_mic_json_version, and the fallback JSON key is
            // module_mic_json.
            String key = "module_" + module + "_json_version";
            String version = FirebaseRemoteConfig.getInstance().getString(key);
            // Empty means the remote version is unset or blank; the version is then derived from
            // the module's JSON.
            if (TextUtils.isEmpty(version)) {
                String json = FirebaseRemoteConfig.getInstance().getString("module_" + module + "_json");
                // This is String.hashCode as unsigned hex. A JSON text of a hashes to 97 and is
                // stored as 61; a negative hash gives eight hex digits. The same JSON always gives
                // the same version, and no JSON gives an empty version.
                version = TextUtils.isEmpty(json) ? "" : Integer.toHexString(json.hashCode());
            }
            // The version is written even when it is unchanged or empty; change listeners only
            // hear about values that differ.
            editor.putString(key, version);
            // This runs for every module on every call, whether or not the version changed.
            ModuleLoadRunnable.storeSource(context, module, BundleConverter.getModule(context, module));
        }
        // apply() writes to disk asynchronously, but the in-memory preferences already hold the
        // new values when it returns.
        editor.apply();
    }

    /** Whether muv lists show post titles, until the user sets "is_show_muv_title" himself. */
    public static boolean isShowMuvTitle() {
        // An unset key reads false.
        return FirebaseRemoteConfig.getInstance().getBoolean("is_show_muv_title");
    }

    /**
     * The User-Agent for fetching feeds and pages: remote "user_agent", else the device's web view
     * agent, else the platform's HTTP agent.
     */
    public static String getUserAgent(Context context) {
        // A non-empty remote value always wins, and its format is not checked.
        String userAgent = FirebaseRemoteConfig.getInstance().getString("user_agent");
        if (TextUtils.isEmpty(userAgent)) {
            // Any RuntimeException from the web view lookup falls back to the http.agent property,
            // and to an empty string when that is unset, so the result can be empty.
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (RuntimeException e) {
                userAgent = System.getProperty("http.agent", "");
            }
        }
        return userAgent;
    }

    /** The Blogger API v3 key that feed searches send. */
    public static String getBloggerApiKey() {
        // Empty when unset. Unlike the base URL and the version, the API key getters have no
        // fallback.
        return FirebaseRemoteConfig.getInstance().getString("blogger_api_key");
    }

    /** Where the Blogger API lives, up to and without the version ("…/blogger/"). */
    public static String getBloggerApiBaseUrl() {
        String baseUrl = FirebaseRemoteConfig.getInstance().getString("blogger_api_base_url");
        // Only an empty value is replaced. A remote value is returned exactly as given, so any
        // trailing slash it needs must already be in it.
        return TextUtils.isEmpty(baseUrl) ? "https://www.googleapis.com/blogger/" : baseUrl;
    }

    /** The Blogger API version, "v3" unless remote "blogger_json_api_version" says otherwise. */
    public static String getBloggerApiVersion() {
        String version = FirebaseRemoteConfig.getInstance().getString("blogger_json_api_version");
        // Unset or empty gives v3; any other text is passed through unchecked.
        return TextUtils.isEmpty(version) ? "v3" : version;
    }

    /** JSON array of per-site scraping rules for list feeds (see UrlUtils.getScrapeConfig). */
    public static String getFeedScrapeConfigJson() {
        // Empty when unset; parsing is left to the caller.
        return FirebaseRemoteConfig.getInstance().getString("feed_scrape_config_json");
    }

    /** The Blogger API key of the Mav module. */
    public static String getBloggerMavApiKey() {
        // Empty when unset. getMavApiKey returns the same value.
        return FirebaseRemoteConfig.getInstance().getString("blogger_mav_api_key");
    }

    /** Whether searches drop posts that are blocked in the user's country. */
    public static boolean isCheckCountryRestrictionSearch() {
        // Unset reads false. isCountryBlockEnabled returns the same value.
        return FirebaseRemoteConfig.getInstance().getBoolean("is_check_country_restriction_search");
    }

    /** The Blogger API key of the Mic module. */
    public static String getBloggerMicApiKey() {
        // getCountryCode and getMicApiKey both return this same value.
        return FirebaseRemoteConfig.getInstance().getString("blogger_mic_api_key");
    }

    /** The Blogger API key of the Mub module. */
    public static String getBloggerMubApiKey() {
        return FirebaseRemoteConfig.getInstance().getString("blogger_mub_api_key");
    }

    /** The Blogger API key of the Muv module. */
    public static String getBloggerMuvApiKey() {
        return FirebaseRemoteConfig.getInstance().getString("blogger_muv_api_key");
    }

    /** The Google API key that the Muv module's Blogger requests send. */
    public static String getGoogleApiKey() {
        // Empty when unset; there is no fallback to the YouTube key.
        return FirebaseRemoteConfig.getInstance().getString("google_api_key");
    }

    /** The YouTube Data API key. */
    public static String getApiAndroidDeveloperKey() {
        // Reads youtube_api_key, the same value that getApiKey returns.
        return FirebaseRemoteConfig.getInstance().getString("youtube_api_key");
    }

    /** Where the YouTube Data API v3 lives, with a trailing slash. */
    public static String getYoutubeApiBaseUrl() {
        String baseUrl = FirebaseRemoteConfig.getInstance().getString("youtube_api_base_url");
        // Unset or empty falls back to the built-in v3 address; a remote value is not checked for
        // a trailing slash.
        return TextUtils.isEmpty(baseUrl) ? "https://www.googleapis.com/youtube/v3/" : baseUrl;
    }

    /** The embed address of a YouTube video, with one %s for the video id. */
    public static String getYoutubeEmbedNoCookieUrl() {
        String url = FirebaseRemoteConfig.getInstance().getString("youtube_embed_no_cookie_url");
        // The pattern is returned unchecked. With String.format, a remote pattern that lacks %s
        // simply drops the id.
        return TextUtils.isEmpty(url) ? "https://www.youtube-nocookie.com/embed/%s" : url;
    }

    /** The embed address of a channel's live broadcast, with one %s for the channel id. */
    public static String getYoutubeEmbedLiveUrl() {
        String url = FirebaseRemoteConfig.getInstance().getString("youtube_embed_live_url");
        // Same rules as the no-cookie pattern: the fallback applies only when the value is empty,
        // and a remote pattern is not checked.
        return TextUtils.isEmpty(url) ? "https://www.youtube.com/embed/live_stream?channel=%s" : url;
    }

    /** The package id the store links and the share text name: remote "app_package_name", else this app's. */
    public static String getAppPackageName() {
        String packageName = FirebaseRemoteConfig.getInstance().getString("app_package_name");
        // The fallback is a fixed string, not the package name of the running context.
        return TextUtils.isEmpty(packageName) ? "com.normebex.app" : packageName;
    }

    /** The AdMob banner unit used when a screen's own remote id is empty. */
    public static String getDefaultAdmobBannerId() {
        // Same key as getAdmobBannerId, so the two always return the same value.
        return FirebaseRemoteConfig.getInstance().getString("admob_banner_id");
    }

    /** The Audience Network banner placement used when a screen's own remote id is empty. */
    public static String getDefaultFacebookBannerId() {
        // Same key as getFacebookBannerId.
        return FirebaseRemoteConfig.getInstance().getString("facebook_banner_id");
    }

    /** The ironSource banner placement used when a screen's own remote id is empty. */
    public static String getDefaultIronSourceBannerId() {
        // Same key as getIronSourceBannerId.
        return FirebaseRemoteConfig.getInstance().getString("ironSource_banner_id");
    }

    /** The AdMob interstitial unit used when a screen's own remote id is empty. */
    public static String getDefaultAdmobInterstitialId() {
        // Same key as getAdmobInterstitialId, so the two always agree.
        return FirebaseRemoteConfig.getInstance().getString("admob_interstitial_id");
    }

    /** The Audience Network interstitial placement used when a screen's own remote id is empty. */
    public static String getDefaultFacebookInterstitialId() {
        // Same key as getFacebookInterstitialId.
        return FirebaseRemoteConfig.getInstance().getString("facebook_interstitial_id");
    }

    /** The ironSource interstitial placement used when a screen's own remote id is empty. */
    public static String getDefaultIronSourceInterstitialId() {
        // Same key as getIronSourceInterstitialId.
        return FirebaseRemoteConfig.getInstance().getString("ironSource_interstitial_id");
    }

    /** Whether the muv drawer item reads "muv | tam". */
    public static boolean isTamTitleEnabled() {
        // Reads is_enable_tam_title, a different key from the is_tam_enabled that isTamEnabled
        // reads, so the two flags are set independently.
        return FirebaseRemoteConfig.getInstance().getBoolean("is_enable_tam_title");
    }

    /**
     * Milliseconds between interstitials of the main screen: remote
     * "interval_show_interstitial_ads", 30000 when unset or negative.
     */
    public static long getInterstitialInterval() {
        long interval = FirebaseRemoteConfig.getInstance().getLong("interval_show_interstitial_ads");
        // Zero and negative values both become 30000 ms. An unset key or a remote -1 gives 30000;
        // a remote 45000 stays 45000.
        return interval <= 0L ? 30000L : interval;
    }

    /** Whether a ready interstitial shows when the main screen comes back. */
    public static boolean isInterstitialOnRestartEnabled() {
        // The key is is_show_interstitial_ad_on_restart, not the is_show_interstitial_on_restart
        // of isShowInterstitialOnRestart; they are separate switches.
        return FirebaseRemoteConfig.getInstance().getBoolean("is_show_interstitial_ad_on_restart");
    }

    /** Whether leaving a module web page with back shows an interstitial first. */
    public static boolean isBackInterstitialEnabled() {
        // Separate from isShowInterstitialOnBackPressed, which reads
        // is_show_interstitial_on_back_pressed.
        return FirebaseRemoteConfig.getInstance().getBoolean("is_show_interstitial_ad_on_back");
    }

    /** JSON list of the domains whose links open in this app (its dynamic-link domains). */
    public static String getAppDynamicLinksDomainJson() {
        // Empty when unset; the JSON is parsed by the caller.
        return FirebaseRemoteConfig.getInstance().getString("app_dynamic_links_domain_json");
    }

    /** Where the default feed rows' paths live (see DefaultFeeds); empty: those feeds have no address. Remote "feeds_base_url". */
    public static String getFeedsBaseUrl() {
        // No default: an empty value is returned as it is.
        return FirebaseRemoteConfig.getInstance().getString("feeds_base_url");
    }

    /** Whether tab pagers need a longer drag before they turn. Remote "is_reduce_vp_drag_sensitivity". */
    public static boolean isReduceVpDragSensitivity() {
        // Unset reads false, like every boolean getter in this class.
        return FirebaseRemoteConfig.getInstance().getBoolean("is_reduce_vp_drag_sensitivity");
    }

    /** Whether entries open one at a time instead of in the swiping pager. Remote "is_use_single_entry_activity". */
    public static boolean isUseSingleEntryActivity() {
        // Unset reads false, so the swiping pager is used until the key is set.
        return FirebaseRemoteConfig.getInstance().getBoolean("is_use_single_entry_activity");
    }

    /** Whether an interstitial just shown counts as the entry detail's own. Remote "is_check_interstitial_just_shown". */
    public static boolean isCheckInterstitialJustShown() {
        return FirebaseRemoteConfig.getInstance().getBoolean("is_check_interstitial_just_shown");
    }

    /** Whether browser entries open in the app's web view instead of the browser. Remote "is_use_custom_webview". */
    public static boolean isUseCustomWebview() {
        // Unset reads false.
        return FirebaseRemoteConfig.getInstance().getBoolean("is_use_custom_webview");
    }

    /** The default AdMob medium-rectangle unit. Remote "admob_banner_id_rectangle". */
    public static String getAdmobBannerRectangleId() {
        return FirebaseRemoteConfig.getInstance().getString("admob_banner_id_rectangle");
    }

    /** The default AdMob native unit. Remote "admob_native_id". */
    public static String getAdmobNativeId() {
        return FirebaseRemoteConfig.getInstance().getString("admob_native_id");
    }

    /** The interstitial network of the entry detail (facebook, admob, startIO, ironSource). Remote "default_interstitial_ads_entry_detail". */
    public static String getDefaultInterstitialAdsEntryDetail() {
        // The value is returned raw; nothing checks that it names one of the listed networks.
        return FirebaseRemoteConfig.getInstance().getString("default_interstitial_ads_entry_detail");
    }

    /** The default AdMob interstitial unit. Remote "admob_interstitial_id". */
    public static String getAdmobInterstitialId() {
        return FirebaseRemoteConfig.getInstance().getString("admob_interstitial_id");
    }

    /** The default Facebook interstitial placement. Remote "facebook_interstitial_id". */
    public static String getFacebookInterstitialId() {
        return FirebaseRemoteConfig.getInstance().getString("facebook_interstitial_id");
    }

    /** The default ironSource interstitial placement. Remote "ironSource_interstitial_id". */
    public static String getIronSourceInterstitialId() {
        return FirebaseRemoteConfig.getInstance().getString("ironSource_interstitial_id");
    }

    /** Whether detail screens show an interstitial when they come back. Remote "is_show_interstitial_on_restart". */
    public static boolean isShowInterstitialOnRestart() {
        // Unset reads false; this key is independent of is_show_interstitial_ad_on_restart.
        return FirebaseRemoteConfig.getInstance().getBoolean("is_show_interstitial_on_restart");
    }

    /** Whether detail screens show an interstitial on back. Remote "is_show_interstitial_on_back_pressed". */
    public static boolean isShowInterstitialOnBackPressed() {
        return FirebaseRemoteConfig.getInstance().getBoolean("is_show_interstitial_on_back_pressed");
    }

    /** The default Facebook banner placement. Remote "facebook_banner_id". */
    public static String getFacebookBannerId() {
        return FirebaseRemoteConfig.getInstance().getString("facebook_banner_id");
    }

    /** The default AdMob banner unit. Remote "admob_banner_id". */
    public static String getAdmobBannerId() {
        return FirebaseRemoteConfig.getInstance().getString("admob_banner_id");
    }

    /** The default ironSource banner placement. Remote "ironSource_banner_id". */
    public static String getIronSourceBannerId() {
        return FirebaseRemoteConfig.getInstance().getString("ironSource_banner_id");
    }

    /** How long screens wait before reloading a banner after coming back. Remote "on_show_banner_delay_millis". */
    public static long getOnShowBannerDelayMillis() {
        // No default: an unset key reads 0, so callers get no wait until it is set.
        return FirebaseRemoteConfig.getInstance().getLong("on_show_banner_delay_millis");
    }

    /** The address feedback mails go to: remote "contact_email"; empty hides the feedback setting. */
    public static String getContactEmail() {
        // Empty when unset; no fallback address exists.
        return FirebaseRemoteConfig.getInstance().getString("contact_email");
    }

    /** The privacy policy page the settings open: remote "privacy_policy_url". */
    public static String getPrivacyPolicyUrl() {
        // Empty when unset; no fallback page exists.
        return FirebaseRemoteConfig.getInstance().getString("privacy_policy_url");
    }

    // Ad settings. The delay names below are one setting under the names the
    // callers use: the wait before banners are shown again after a temporary hide or a restart.

    /** Same as getOnShowBannerDelayMillis. */
    public static long getAdDelay() {
        // Both delay names forward to the same getter, so all three always return the same number.
        return getOnShowBannerDelayMillis();
    }

    /** Same as getOnShowBannerDelayMillis. */
    public static long getAdReloadDelay() {
        return getOnShowBannerDelayMillis();
    }

    /** Ad type of the module screens: "rectangle", "native" or anything else for none. */
    public static String getAdTypeModuleDetail() {
        // The string is returned raw; matching it against the listed types is left to the callers.
        return FirebaseRemoteConfig.getInstance().getString("default_ad_type_module_detail");
    }

    /** Same as getAdTypeModuleDetail. */
    public static String getDefaultAdTypeModuleDetail() {
        return getAdTypeModuleDetail();
    }

    /** AdMob ad type inside module lists: "rectangle", "native" or anything else for none. */
    public static String getDefaultAdmobAdTypeModuleList() {
        // The string is returned raw; an unset key is empty and so matches neither listed type.
        return FirebaseRemoteConfig.getInstance().getString("default_admob_ad_type_module_list");
    }

    /** AdMob rectangle banner unit of the module lists. */
    public static String getAdmobBannerRectangleModuleListId() {
        return FirebaseRemoteConfig.getInstance().getString("admob_banner_id_rectangle_module_list");
    }

    /** AdMob native unit of the module lists. */
    public static String getAdmobNativeModuleListId() {
        return FirebaseRemoteConfig.getInstance().getString("admob_native_id_module_list");
    }

    /** List position of the first ad in module lists; 2 when unset. */
    public static int getFirstAdIndexModuleList() {
        long value = FirebaseRemoteConfig.getInstance().getLong("first_ad_index_module_list");
        // Only positive values are used. Zero or negative gives 2, a remote 4 gives 4. The long is
        // narrowed to int.
        return value > 0L ? (int) value : 2;
    }

    /** Posts between two ads in module lists; 10 when unset. */
    public static int getNumOfDataBetweenAdsModuleList() {
        long value = FirebaseRemoteConfig.getInstance().getLong("num_of_data_between_ads_module_list");
        // Unset gives 10 posts between ads; a remote 6 gives 6.
        return value > 0L ? (int) value : 10;
    }

    /** Most ads in one module list; 3 when unset. */
    public static int getAdsLimitModuleList() {
        long value = FirebaseRemoteConfig.getInstance().getLong("ads_limit_module_list");
        // A remote 0 is treated like an unset key and gives 3.
        return value > 0L ? (int) value : 3;
    }

    /** Native ad provider under a module post: "admob", "facebook" or "startIO". */
    public static String getDefaultNativeAdsModuleDetail() {
        // The provider name is returned raw; a value outside the list is passed through unchanged.
        return FirebaseRemoteConfig.getInstance().getString("default_native_ads_module_detail");
    }

    /** Native ad provider under a module YouTube post: "admob", "facebook" or "startIO". */
    public static String getDefaultNativeAdsModuleDetailYt() {
        return FirebaseRemoteConfig.getInstance().getString("default_native_ads_module_detail_yt");
    }

    /** AdMob native unit under a module post. */
    public static String getAdmobNativeModuleDetailId() {
        return FirebaseRemoteConfig.getInstance().getString("admob_native_id_module_detail");
    }

    /** Audience Network native placement under a module post. */
    public static String getFacebookNativeId() {
        return FirebaseRemoteConfig.getInstance().getString("facebook_native_id");
    }

    /** Rectangle banner provider under a module post: "admob", "facebook", "ironSource" or "startIO". */
    public static String getDefaultBannerAdsRectangleModuleDetail() {
        // The provider name is returned raw, and an unset key gives an empty string.
        return FirebaseRemoteConfig.getInstance().getString("default_banner_ads_rectangle_module_detail");
    }

    /** Rectangle banner provider under a module YouTube post. */
    public static String getDefaultBannerAdsRectangleModuleDetailYt() {
        return FirebaseRemoteConfig.getInstance().getString("default_banner_ads_rectangle_module_detail_yt");
    }

    /** AdMob rectangle banner unit under a module post. */
    public static String getAdmobBannerRectangleModuleDetailId() {
        return FirebaseRemoteConfig.getInstance().getString("admob_banner_id_rectangle_module_detail");
    }

    /** Audience Network rectangle banner placement under a module post. */
    public static String getFacebookBannerRectangleId() {
        return FirebaseRemoteConfig.getInstance().getString("facebook_banner_id_rectangle");
    }

    /** ironSource rectangle banner placement under a module post. */
    public static String getIronSourceBannerRectangleId() {
        return FirebaseRemoteConfig.getInstance().getString("ironSource_banner_id_rectangle");
    }

    /** Whether the Muv module also carries TV shows (its titles then read "Muv | Tam"): remote "is_tam_enabled". */
    public static boolean isTamEnabled() {
        // Unset reads false. This flag is separate from isTamTitleEnabled.
        return FirebaseRemoteConfig.getInstance().getBoolean("is_tam_enabled");
    }

    /** JSON array of URL parts that the hidden Mub search WebView must not load: remote "webview_disallow_urls_json". */
    public static String getWebviewDisallowUrlsJson() {
        // Empty when unset; the JSON is parsed by the caller.
        return FirebaseRemoteConfig.getInstance().getString("webview_disallow_urls_json");
    }

    /**
     * Same as getBloggerMicApiKey (the Mic workers' name). The value is the Blogger API key that
     * their requests send as "key", not a country code.
     */
    public static String getCountryCode() {
        return getBloggerMicApiKey();
    }

    /** Same as getApiAndroidDeveloperKey (the YouTube search worker's name). */
    public static String getApiKey() {
        return getApiAndroidDeveloperKey();
    }

    /** Same as isCheckCountryRestrictionSearch (the Mic and Muv search workers' name). */
    public static boolean isCountryBlockEnabled() {
        return isCheckCountryRestrictionSearch();
    }

    /** Whether the Muv request mail names both Muv and Tam (the Muv web search covers both). */
    public static boolean isSearchMuvAndTamWeb() {
        // Unset reads false.
        return FirebaseRemoteConfig.getInstance().getBoolean("is_search_muv_and_tam_web");
    }

    /** Same as getBloggerMavApiKey (the deep link's name). */
    public static String getMavApiKey() {
        // This and the three names below read the same keys as the Blogger module key getters
        // above.
        return getBloggerMavApiKey();
    }

    /** Same as getBloggerMicApiKey (the deep link's name). */
    public static String getMicApiKey() {
        return getBloggerMicApiKey();
    }

    /** Same as getBloggerMubApiKey (the deep link's name). */
    public static String getMubApiKey() {
        return getBloggerMubApiKey();
    }

    /** Same as getBloggerMuvApiKey (the deep link's name). */
    public static String getMuvApiKey() {
        return getBloggerMuvApiKey();
    }
}
