/*
 * Puts the app's preferences behind one static method per key, so screens, workers and ad
 * callbacks share state through named keys rather than fields. Writes without an account, and most
 * reads, use the default preferences. Several boolean reads go through
 * PreferenceHelpers.getBoolean in private mode. Per-account tokens live in their own private
 * files. Writes use apply, so the new value is visible to later reads in the process at once,
 * while the disk write happens in the background. Keys rewritten with random values, together with
 * the listener registration methods, let other code react to events through preference-change
 * callbacks.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import core.AppContext;
import prefs.PreferenceHelpers;
import state.ObservableValue;

import java.util.UUID;

/**
 * Holds no state of its own. Every method takes the Context, Activity or AppContext whose
 * preferences it uses, and each setter commits its own separate edit, so two setters called in a
 * row are two independent writes.
 */
public final class PrefsStore {

    public static void setHasPremium(Context context, boolean value) {
        // Writes has_premium, the same key isPremium checks after has_subscription. Setting this
        // to false does not end premium while the subscription flag is true.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("has_premium", value).apply();
    }

    public static boolean hasSubscription(Context context) {
        // Reads false when has_subscription was never written.
        return PreferenceHelpers.getBoolean(context, context.MODE_PRIVATE, "has_subscription", false);
    }

    public static boolean areAppNotificationsEnabled(Context context) {
        // Unlike most flags here, app_notifications defaults to true, so it counts as on until
        // something writes false, as handleRequestResult does.
        return PreferenceHelpers.getBoolean(context, context.MODE_PRIVATE, "app_notifications", true);
    }

    public static boolean isPremium(Context context) {
        // Short-circuits: a true subscription flag returns at once without reading has_premium.
        // With has_subscription false and has_premium true, the result is true; with both unset,
        // it is false.
        return hasSubscription(context)
                || PreferenceHelpers.getBoolean(context, context.MODE_PRIVATE, "has_premium", false);
    }

    public static boolean isSafeCountry(Context context) {
        // Defaults to true, so is_safe_country reads true until a false value is stored.
        return PreferenceHelpers.getBoolean(context, context.MODE_PRIVATE, "is_safe_country", true);
    }

    public static void setTemporaryHideAd(Context context, boolean value) {
        // Writes the same key isTemporaryHideAd reads, which is also one of the two conditions in
        // isAdsDisabled.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_temporary_hide_ad", value).apply();
    }

    public static boolean isTemporaryHideAd(Context context) {
        return PreferenceHelpers.getBoolean(context, context.MODE_PRIVATE, "is_temporary_hide_ad", false);
    }

    public static void toggleGlobalRefresh(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Reads the current flag (false if absent) and stores its negation. The first call writes
        // true, and each later call flips it, so the value changes on every call and a change
        // listener is told each time.
        editor.putBoolean("global_refresh",
                !PreferenceHelpers.getBoolean(context, context.MODE_PRIVATE, "global_refresh", false));
        editor.apply();
    }

    public static void setRemoteConfigFetchComplete(Context context, boolean value) {
        // Only records the flag given; nothing in this class resets it, so the caller must write
        // false itself.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_remote_config_fetch_complete", value).apply();
    }

    public static boolean isShowMuvTitle(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("is_show_muv_title", RemoteConfig.isShowMuvTitle());
    }

    public static String getEntryLayoutType(Context context) {
        // Defaults to "layout_type_compact"; setEntryLayoutType writes the same key.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("entry_layout_type", "layout_type_compact");
    }

    public static String getEntryDetailFontSize(Context context) {
        // The size is stored as a string, "2" when unset, so callers get text and not a number.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("entry_detail_font_size", "2");
    }

    public static String getModuleMavJsonVersion(Context context) {
        // Each of the four module version getters returns "" when nothing was stored, so an empty
        // string means no version has been recorded.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("module_mav_json_version", "");
    }

    public static String getModuleMicJsonVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("module_mic_json_version", "");
    }

    public static String getModuleMubJsonVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("module_mub_json_version", "");
    }

    public static String getModuleMuvJsonVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("module_muv_json_version", "");
    }

    public static String getBloggerMavApiBaseUrl(Context context) {
        // Like the other base URL getters, this returns "" when unset. The deep-link aliases below
        // delegate to these getters, so both names always read the same key.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("blogger_mav_api_base_url", "");
    }

    public static String getBloggerMicApiBaseUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("blogger_mic_api_base_url", "");
    }

    public static String getBloggerMubApiBaseUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("blogger_mub_api_base_url", "");
    }

    public static String getBloggerMuvApiBaseUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("blogger_muv_api_base_url", "");
    }

    public static void setBloggerMavNextPageToken(Context context, String value, int index) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString("blogger_mav_next_page_token" + index, value).apply();
    }

    public static String getBloggerMavNextPageToken(Context context, int index) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("blogger_mav_next_page_token" + index, "");
    }

    public static void setBloggerMavNextPageTokenRelated(Context context, String value) {
        // The related and search tokens are single keys rather than indexed ones, so each holds
        // one value for the whole module and a new write replaces the old one.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("blogger_mav_next_page_token_related", value).apply();
    }

    public static void setBloggerMavNextPageTokenSearch(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("blogger_mav_next_page_token_search", value).apply();
    }

    public static void setBloggerMicNextPageToken(Context context, String value, int index) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString("blogger_mic_next_page_token" + index, value).apply();
    }

    public static String getBloggerMicNextPageToken(Context context, int index) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("blogger_mic_next_page_token" + index, "");
    }

    public static void setBloggerMicNextPageTokenRelated(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("blogger_mic_next_page_token_related", value).apply();
    }

    public static void setBloggerMicNextPageTokenSearch(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("blogger_mic_next_page_token_search", value).apply();
    }

    public static void setBloggerNextPageTokenRelated(Context context, String value) {
        // This key has no module part, so it is a separate value from the four per-module related
        // tokens below.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("blogger_next_page_token_related", value).apply();
    }

    public static void setBloggerMubNextPageToken(Context context, String value, int index) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString("blogger_mub_next_page_token" + index, value).apply();
    }

    public static String getBloggerMubNextPageToken(Context context, int index) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("blogger_mub_next_page_token" + index, "");
    }

    public static void setBloggerMubNextPageTokenRelated(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("blogger_mub_next_page_token_related", value).apply();
    }

    public static void setBloggerMubNextPageTokenSearch(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("blogger_mub_next_page_token_search", value).apply();
    }

    public static void setBloggerMuvNextPageToken(Context context, String value, int index) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString("blogger_muv_next_page_token" + index, value).apply();
    }

    public static String getBloggerMuvNextPageToken(Context context, int index) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("blogger_muv_next_page_token" + index, "");
    }

    public static void setBloggerMuvNextPageTokenRelated(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("blogger_muv_next_page_token_related", value).apply();
    }

    public static void setBloggerMuvNextPageTokenSearch(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("blogger_muv_next_page_token_search", value).apply();
    }

    public static String getYoutubeNextPageToken(Context context) {
        // The unindexed key is separate from the indexed ones: this reads
        // "youtube_next_page_token", while index 0 reads "youtube_next_page_token0".
        return PreferenceManager.getDefaultSharedPreferences(context).getString("youtube_next_page_token", "");
    }

    public static void setYoutubeNextPageToken(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("youtube_next_page_token", value).apply();
    }

    public static String getIndexedYoutubeNextPageToken(Context context, int index) {
        // Returns "" when no token was stored for the index.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("youtube_next_page_token" + index, "");
    }

    public static void setIndexedYoutubeNextPageToken(Context context, String value, int index) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString("youtube_next_page_token" + index, value).apply();
    }

    public static void setSeasonEpisodeCount(Context context, int count) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("has_season_episode_count", count).apply();
    }

    public static void setYoutubeSearching(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_youtube_searching", value).apply();
    }

    public static void setIndexedYoutubeSearching(Context context, int index, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("is_youtube_searching" + index, value).apply();
    }

    public static String getThemeName(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Read only for its side effect of loading AppTheme.
        ObservableValue theme = AppTheme.current;
        // Falls back to "LIGHT" when no theme name was stored.
        return sharedPreferences.getString("theme_app", "LIGHT");
    }

    public static int getWpMavPageNumber(Context context, int index) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("wp_mav_page_number" + index, 1);
    }

    public static int getWpMicPageNumber(Context context, int index) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("wp_mic_page_number" + index, 1);
    }

    public static int getWpMubPageNumber(Context context, int index) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("wp_mub_page_number" + index, 1);
    }

    public static int getWpMuvPageNumber(Context context, int index) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("wp_muv_page_number" + index, 1);
    }

    /**
     * Synchronized static methods lock the PrefsStore class object. The synchronized setters
     * therefore exclude one another, but getters and unsynchronized setters can still run
     * alongside them.
     */
    public synchronized static void setWordpressPageNumberRelated(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("wordpress_page_number_related", value).apply();
    }

    public synchronized static void setWpMavPageNumber(Context context, int index, int value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("wp_mav_page_number" + index, value).apply();
    }

    public synchronized static void setWpMavPageNumberRelated(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("wp_mav_page_number_related", value).apply();
    }

    public synchronized static void setWpMavPageNumberSearch(Context context, int value) {
        // The search and related page numbers are single keys per module, not indexed.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("wp_mav_page_number_search", value).apply();
    }

    public synchronized static void setWpMicPageNumber(Context context, int index, int value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("wp_mic_page_number" + index, value).apply();
    }

    public synchronized static void setWpMicPageNumberRelated(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("wp_mic_page_number_related", value).apply();
    }

    public synchronized static void setWpMicPageNumberSearch(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("wp_mic_page_number_search", value).apply();
    }

    public synchronized static void setWpMubPageNumber(Context context, int index, int value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("wp_mub_page_number" + index, value).apply();
    }

    public synchronized static void setWpMubPageNumberRelated(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("wp_mub_page_number_related", value).apply();
    }

    public synchronized static void setWpMubPageNumberSearch(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("wp_mub_page_number_search", value).apply();
    }

    public synchronized static void setWpMuvPageNumber(Context context, int index, int value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("wp_muv_page_number" + index, value).apply();
    }

    public synchronized static void setWpMuvPageNumberRelated(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("wp_muv_page_number_related", value).apply();
    }

    public synchronized static void setWpMuvPageNumberSearch(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("wp_muv_page_number_search", value).apply();
    }

    public static void registerPrefsListener(Context context,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        try {
            // Any exception is swallowed, so a failed registration is silent. The default
            // preferences keep listeners only weakly, so the caller must hold its own reference or
            // callbacks may stop.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .registerOnSharedPreferenceChangeListener(listener);
        } catch (Exception ignored) {}
    }

    public static void unregisterPrefsListener(Context context,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        try {
            // Also swallows exceptions. Only the same listener instance that was registered can be
            // removed.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .unregisterOnSharedPreferenceChangeListener(listener);
        } catch (Exception ignored) {}
    }

    public static String getWpMavApiBaseUrl(Context context) {
        // The four wp base URL getters default to "" in the same way as the blogger ones.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("wp_mav_api_base_url", "");
    }

    public static String getWpMicApiBaseUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("wp_mic_api_base_url", "");
    }

    public static String getWpMubApiBaseUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("wp_mub_api_base_url", "");
    }

    public static String getWpMuvApiBaseUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("wp_muv_api_base_url", "");
    }

    public static void setModuleApiBaseUrl(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("module_api_base_url", value).apply();
    }

    public static void setDynamicServerCount(Context context, int count) {
        // dynamic_server_count and server_count are two separate int keys; each setter writes only
        // its own.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("dynamic_server_count", count).apply();
    }

    public static void setServerCount(Context context, int count) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("server_count", count).apply();
    }

    public static void setCategoryRefreshed(Context context, int index, boolean value) {
        // Uses an underscore before the index, unlike the page keys: index 2 gives
        // "is_category_refreshed_2". Unset keys read false in the getter below.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("is_category_refreshed_" + index, value).apply();
    }

    public static boolean isCategoryRefreshed(Context context, int index) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("is_category_refreshed_" + index, false);
    }

    public static void setFeedRefreshed(Context context, int index, boolean value) {
        // Same pattern for feeds: index 2 gives "is_feed_refreshed_2", which isFeedRefreshed reads
        // as false until written.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("is_feed_refreshed_" + index, value).apply();
    }

    public static boolean isFeedRefreshed(Context context, int index) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("is_feed_refreshed_" + index, false);
    }

    public synchronized static void setCurrentListPositionCat(Context context, int index, int value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("current_list_position_cat" + index, value).apply();
    }

    public static int getCurrentListPositionCat(Context context, int index) {
        // Returns 0, the top of the list, when no position was saved for the index.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("current_list_position_cat" + index, 0);
    }

    public synchronized static void setCurrentListPositionFeed(Context context, int index, int value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("current_list_position_feed" + index, value).apply();
    }

    public static int getCurrentListPositionFeed(Context context, int index) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("current_list_position_feed" + index, 0);
    }

    public static void setCurrentMavPageLoading(Context context, int index, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("current_mav_page_loading" + index, value).apply();
    }

    public static void setCurrentMicPageLoading(Context context, int index, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("current_mic_page_loading" + index, value).apply();
    }

    public static void setCurrentMubPageLoading(Context context, int index, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("current_mub_page_loading" + index, value).apply();
    }

    public static void setCurrentMuvPageLoading(Context context, int index, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("current_muv_page_loading" + index, value).apply();
    }

    public static void setNavigationSelectedItem(Context context, int itemId) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("navigation_selected_item", itemId).apply();
    }

    public static void setSavedMavRefreshed(Context context, boolean value) {
        // The saved and recent refresh flags are one boolean per module, not indexed.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_saved_mav_refreshed", value).apply();
    }

    public static void setSavedMicRefreshed(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_saved_mic_refreshed", value).apply();
    }

    public static void setSavedMubRefreshed(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_saved_mub_refreshed", value).apply();
    }

    public static void setSavedMuvRefreshed(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_saved_muv_refreshed", value).apply();
    }

    public static void setRecentMavRefreshed(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_recent_mav_refreshed", value).apply();
    }

    public static void setRecentMicRefreshed(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_recent_mic_refreshed", value).apply();
    }

    public static void setRecentMubRefreshed(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_recent_mub_refreshed", value).apply();
    }

    public static void setRecentMuvRefreshed(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_recent_muv_refreshed", value).apply();
    }

    public static void setEntryLayoutType(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("entry_layout_type", value).apply();
    }

    // The notify* methods store a fresh random value so that the key always changes.
    public static void notifyScrollEntryListToTop(Context context) {
        // Each call stores a new UUID string, so two calls in a row still change the key and
        // registered listeners are called. Readers act on the change; the value itself carries no
        // information.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scroll_entry_list_to_top", UUID.randomUUID().toString()).apply();
    }

    public static void notifyToolbarClicked(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_toolbar_clicked", UUID.randomUUID().toString()).apply();
    }

    public static void notifyModuleDetailContentRefresh(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("module_detail_content_refresh", UUID.randomUUID().toString()).apply();
    }

    public static void notifyCancelWorkerTrigger(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("cancel_worker_trigger", UUID.randomUUID().toString()).apply();
    }

    public static void notifyInterstitialAdLoaded(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("on_interstitial_ad_loaded", UUID.randomUUID().toString()).apply();
    }

    public static void notifyInterstitialAdFailed(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("on_interstitial_ad_failed", UUID.randomUUID().toString()).apply();
    }

    public static void notifyInterstitialAdOpened(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("on_interstitial_ad_opened", UUID.randomUUID().toString()).apply();
    }

    public static void notifyInterstitialAdClosed(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("on_interstitial_ad_closed", UUID.randomUUID().toString()).apply();
    }

    public static void notifyRewardedAdOpened(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("on_rewarded_ad_opened", UUID.randomUUID().toString()).apply();
    }

    public static void notifyRewardedAdClosed(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("on_rewarded_ad_closed", UUID.randomUUID().toString()).apply();
    }

    public static void notifyNativeAdLoaded(Activity activity) {
        // The native-ad methods take an Activity but use it only as the Context for the default
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(activity)
                .edit().putString("on_native_ad_loaded", UUID.randomUUID().toString()).apply();
    }

    public static void notifyNativeAdFailed(Activity activity) {
        PreferenceManager.getDefaultSharedPreferences(activity)
                .edit().putString("on_native_ad_failed", UUID.randomUUID().toString()).apply();
    }

    public static void notifyNativeAdClicked(Activity activity) {
        PreferenceManager.getDefaultSharedPreferences(activity)
                .edit().putString("on_native_ad_clicked", UUID.randomUUID().toString()).apply();
    }

    public static void setOnedriveAccessToken(AppContext context, String accountId, String value) {
        // Stored in the private "onedrive_tokenizer" file under the prefix plus the account id:
        // account "a1" gives "onedrive_access_tokena1". A null id becomes the suffix "null".
        context.getSharedPreferences("onedrive_tokenizer", context.MODE_PRIVATE)
                .edit().putString("onedrive_access_token" + accountId, value).apply();
    }

    public static void setOnedriveTokenExpiresIn(AppContext context, String accountId, int expiresIn) {
        // Stored as an int under the same account suffix and in the same file as the token.
        context.getSharedPreferences("onedrive_tokenizer", context.MODE_PRIVATE)
                .edit().putInt("onedrive_token_expires_in" + accountId, expiresIn).apply();
    }

    public static void setOnedriveTokenStartTime(long value, AppContext context, String accountId) {
        // Takes the value first, unlike the other setters, and stores it as a long beside the
        // token for that account.
        context.getSharedPreferences("onedrive_tokenizer", context.MODE_PRIVATE)
                .edit().putLong("onedrive_token_start_time" + accountId, value).apply();
    }

    public static void setDriveAccessToken(Context context, String accountId, String value) {
        // Mirrors the onedrive token methods but uses the separate private "drive_tokenizer" file
        // with its own key prefixes.
        context.getSharedPreferences("drive_tokenizer", context.MODE_PRIVATE)
                .edit().putString("drive_access_token" + accountId, value).apply();
    }

    public static void setDriveTokenExpiresIn(Context context, String accountId, int expiresIn) {
        context.getSharedPreferences("drive_tokenizer", context.MODE_PRIVATE)
                .edit().putInt("drive_token_expires_in" + accountId, expiresIn).apply();
    }

    public static void setDriveTokenStartTime(long value, Context context, String accountId) {
        context.getSharedPreferences("drive_tokenizer", context.MODE_PRIVATE)
                .edit().putLong("drive_token_start_time" + accountId, value).apply();
    }

    /**
     * The answer to the request the main screen starts with code 202 (the system's notification
     * settings of the app): when the system no longer lets the app notify, the app's own
     * "app_notifications" switch is turned off too, so the settings screen tells the truth.
     */
    public static void handleRequestResult(Activity activity) {
        // When notifications are still allowed, nothing is written, so this method can switch the
        // flag off but never back on.
        if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit().putBoolean("app_notifications", false).apply();
        }
    }

    /**
     * Records that no rewarded ad could be served for a reason other than the premium config's
     * forbidden error codes ("is_ad_failed"). It does not grant premium.
     */
    public static void setAdFailed(Context context, boolean value) {
        // Only a later setAdFailed(false) clears the flag, since no other method in this class
        // writes is_ad_failed.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_ad_failed", value).apply();
    }

    /**
     * Ads stay off while the user is premium (has_subscription or has_premium) or while they are
     * temporarily hidden (is_temporary_hide_ad).
     */
    public static boolean isAdsDisabled(Context context) {
        // If has_subscription and has_premium are false and is_temporary_hide_ad is true,
        // isPremium returns false and the result is still true. isPremium runs first, so a premium
        // user never causes the hide flag to be read.
        return isPremium(context) || isTemporaryHideAd(context);
    }

    /** Same as registerPrefsListener. */
    public static void addListener(Context context,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Delegates, so it keeps the swallowed exceptions and the need to hold the listener
        // reference.
        registerPrefsListener(context, listener);
    }

    /** Same as unregisterPrefsListener. */
    public static void removeListener(Context context,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        unregisterPrefsListener(context, listener);
    }

    /** Same as registerPrefsListener (the module web view's name). */
    public static void registerListener(Context context,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        registerPrefsListener(context, listener);
    }

    /** Same as unregisterPrefsListener (the module web view's name). */
    public static void unregisterListener(Context context,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        unregisterPrefsListener(context, listener);
    }
    // The deep-link screen's names for the module base URLs (DeepLinkActivity).

    /** Same as getBloggerMavApiBaseUrl. */
    public static String getMavBlogUrl(Context context) {
        // Delegates, so renaming the underlying key changes what every alias reads.
        return getBloggerMavApiBaseUrl(context);
    }

    /** Same as getBloggerMicApiBaseUrl. */
    public static String getMicBlogUrl(Context context) {
        return getBloggerMicApiBaseUrl(context);
    }

    /** Same as getBloggerMubApiBaseUrl. */
    public static String getMubBlogUrl(Context context) {
        return getBloggerMubApiBaseUrl(context);
    }

    /** Same as getBloggerMuvApiBaseUrl. */
    public static String getMuvBlogUrl(Context context) {
        return getBloggerMuvApiBaseUrl(context);
    }

    /** Same as getWpMavApiBaseUrl. */
    public static String getMavWpUrl(Context context) {
        return getWpMavApiBaseUrl(context);
    }

    /** Same as getWpMicApiBaseUrl. */
    public static String getMicWpUrl(Context context) {
        return getWpMicApiBaseUrl(context);
    }

    /** Same as getWpMubApiBaseUrl. */
    public static String getMubWpUrl(Context context) {
        return getWpMubApiBaseUrl(context);
    }

    /** Same as getWpMuvApiBaseUrl. */
    public static String getMuvWpUrl(Context context) {
        return getWpMuvApiBaseUrl(context);
    }

    /** Same as setModuleApiBaseUrl. */
    public static void setBaseUrl(Context context, String value) {
        setModuleApiBaseUrl(context, value);
    }

    /** Same as isTemporaryHideAd (the name the ad preference listeners use). */
    public static boolean isAdTemporarilyHidden(Context context) {
        return isTemporaryHideAd(context);
    }

    /** Same as getBloggerMuvNextPageToken (the name the Muv category worker uses). */
    public static String getNextPageToken(Context context, int index) {
        // Returns "" when no Muv token was stored for the index.
        return getBloggerMuvNextPageToken(context, index);
    }

    /** Same as setBloggerMuvNextPageToken (the name the Muv category worker uses). */
    public static void setNextPageToken(Context context, String value, int index) {
        setBloggerMuvNextPageToken(context, value, index);
    }

    /** Same as getWpMuvPageNumber (the name the Muv category worker uses). */
    public static int getPageNumber(Context context, int index) {
        // Returns 1 when no Muv page number was stored for the index.
        return getWpMuvPageNumber(context, index);
    }

    /** Same as setWpMuvPageNumber (the name the Muv category worker uses). */
    public static void setPageNumber(Context context, int index, int value) {
        setWpMuvPageNumber(context, index, value);
    }

    /** Same as setBloggerMuvNextPageTokenSearch (the name the Muv search worker uses). */
    public static void setSearchNextPageToken(Context context, String value) {
        setBloggerMuvNextPageTokenSearch(context, value);
    }

    /** Same as setWpMuvPageNumberSearch (the name the Muv search worker uses). */
    public static void setSearchPageNumber(Context context, int value) {
        setWpMuvPageNumberSearch(context, value);
    }

    /** Same as getYoutubeNextPageToken (the name the YouTube search worker uses). */
    public static String getSearchPageToken(Context context) {
        return getYoutubeNextPageToken(context);
    }

    /** Same as setYoutubeNextPageToken (the name the YouTube search worker uses). */
    public static void setSearchPageToken(Context context, String value) {
        setYoutubeNextPageToken(context, value);
    }

    /** Same as setYoutubeSearching (the name the YouTube search worker uses). */
    public static void setSearchInProgress(Context context, boolean value) {
        setYoutubeSearching(context, value);
    }

    /** Same as setHasPremium (the name the Muv player screen uses). */
    public static void setEnabled(Context context, boolean value) {
        // Writes has_premium only: setEnabled(false) still leaves isPremium true while
        // has_subscription is true.
        setHasPremium(context, value);
    }
}
