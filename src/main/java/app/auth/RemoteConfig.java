package app.auth;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The app's typed getters over Firebase Remote Config.
 */
public final class RemoteConfig {

    private RemoteConfig() {}

    /** Fetches and activates the remote values; the fetch counts as complete even when it failed. */
    public static void initRemoteConfig(Context context) {
        Context appContext = context.getApplicationContext();
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
                .addOnCompleteListener(task -> PrefsStore.setRemoteConfigFetchComplete(appContext, true));
    }

    /** Whether muv lists show post titles, until the user sets "is_show_muv_title" himself. */
    public static boolean isShowMuvTitle() {
        return FirebaseRemoteConfig.getInstance().getBoolean("is_show_muv_title");
    }

    /**
     * The User-Agent for fetching feeds and pages: remote "user_agent", else the device's web view
     * agent, else the platform's HTTP agent.
     */
    public static String getUserAgent(Context context) {
        String userAgent = FirebaseRemoteConfig.getInstance().getString("user_agent");
        if (TextUtils.isEmpty(userAgent)) {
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
        return FirebaseRemoteConfig.getInstance().getString("blogger_api_key");
    }

    /** Where the Blogger API lives, up to and without the version ("…/blogger/"). */
    public static String getBloggerApiBaseUrl() {
        String baseUrl = FirebaseRemoteConfig.getInstance().getString("blogger_api_base_url");
        return TextUtils.isEmpty(baseUrl) ? "https://www.googleapis.com/blogger/" : baseUrl;
    }

    /** The Blogger API version, "v3" unless remote "blogger_json_api_version" says otherwise. */
    public static String getBloggerApiVersion() {
        String version = FirebaseRemoteConfig.getInstance().getString("blogger_json_api_version");
        return TextUtils.isEmpty(version) ? "v3" : version;
    }

    /** JSON array of per-site scraping rules for list feeds (see UrlUtils.getScrapeConfig). */
    public static String getFeedScrapeConfigJson() {
        return FirebaseRemoteConfig.getInstance().getString("feed_scrape_config_json");
    }

    /** The Blogger API key of the Mav module. */
    public static String getBloggerMavApiKey() {
        return FirebaseRemoteConfig.getInstance().getString("blogger_mav_api_key");
    }

    /** Whether searches drop posts that are blocked in the user's country. */
    public static boolean isCheckCountryRestrictionSearch() {
        return FirebaseRemoteConfig.getInstance().getBoolean("is_check_country_restriction_search");
    }

    /** The Blogger API key of the Mic module. */
    public static String getBloggerMicApiKey() {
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
        return FirebaseRemoteConfig.getInstance().getString("google_api_key");
    }

    /** The YouTube Data API key. */
    public static String getApiAndroidDeveloperKey() {
        return FirebaseRemoteConfig.getInstance().getString("youtube_api_key");
    }

    /** Where the YouTube Data API v3 lives, with a trailing slash. */
    public static String getYoutubeApiBaseUrl() {
        String baseUrl = FirebaseRemoteConfig.getInstance().getString("youtube_api_base_url");
        return TextUtils.isEmpty(baseUrl) ? "https://www.googleapis.com/youtube/v3/" : baseUrl;
    }

    /** The embed address of a YouTube video, with one %s for the video id. */
    public static String getYoutubeEmbedNoCookieUrl() {
        String url = FirebaseRemoteConfig.getInstance().getString("youtube_embed_no_cookie_url");
        return TextUtils.isEmpty(url) ? "https://www.youtube-nocookie.com/embed/%s" : url;
    }

    /** The embed address of a channel's live broadcast, with one %s for the channel id. */
    public static String getYoutubeEmbedLiveUrl() {
        String url = FirebaseRemoteConfig.getInstance().getString("youtube_embed_live_url");
        return TextUtils.isEmpty(url) ? "https://www.youtube.com/embed/live_stream?channel=%s" : url;
    }
}
