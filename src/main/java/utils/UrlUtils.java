/*
 * Static helpers that turn feed addresses into loadable URLs. normalizeUrl fixes the scheme or
 * puts a relative path under the remote base. getScrapeConfig copies the matching remote scraping
 * rule into a Bundle. The two search builders make a Blogger API search or a site search from a
 * feed. buildSearchUrl runs the feed address through normalizeUrl first.
 */
package utils;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.auth.RemoteConfig;
import entity.FeedEntity;

/** Address helpers for feeds: normalising, scraping rules and search URLs. */
public final class UrlUtils {

    private UrlUtils() {}

    /**
     * Trimmed, "feed://" read as http, and https added when the address names no scheme. A path
     * ("/feeds/news.rss", as the default feed rows hold) is put under the remote "feeds_base_url".
     */
    public static String normalizeUrl(String url) {
        // url must not be null. Surrounding spaces are dropped first, so the prefix checks below
        // see the real start.
        String normalized = url.trim();
        String feedsBase = normalized.startsWith("/") && !normalized.startsWith("//")
                ? RemoteConfig.getFeedsBaseUrl() : "";
        if (!TextUtils.isEmpty(feedsBase)) {
            normalized = (feedsBase.endsWith("/") ? feedsBase.substring(0, feedsBase.length() - 1) : feedsBase)
                    + normalized;
        } else if (normalized.regionMatches(true, 0, "feed://", 0, 7)) {
            normalized = "http://" + normalized.substring(7);
        } else if (normalized.startsWith("//")) {
            normalized = "https:" + normalized;
        } else if (!normalized.contains("://")) {
            normalized = "https://" + normalized;
        }
        return normalized;
    }

    /**
     * The scraping rule for a feed address, from remote "feed_scrape_config_json": a JSON array of
     * objects, the first whose "url" occurs in the address wins. Keys: is_enabled, num_entries,
     * num_fetch_at_once, url_protocol, url_remove (array), and the CSS queries item_query,
     * title_query, link_query, thumb_query, date_query, description_query (list page) and
     * content_query (article page). Null when no rule matches.
     */
    public static Bundle getScrapeConfig(String url) {
        try {
            String json = RemoteConfig.getFeedScrapeConfigJson();
            if (TextUtils.isEmpty(json) || url == null) {
                return null;
            }
            JSONArray rules = new JSONArray(json);
            // Rules are tried in array order and the first match returns. A more specific "url"
            // must therefore come before any broader one that it contains.
            for (int i = 0; i < rules.length(); i++) {
                JSONObject rule = rules.getJSONObject(i);
                String match = rule.optString("url");
                // A rule without a "url" is skipped rather than matching every address.
                if (TextUtils.isEmpty(match) || !url.contains(match)) {
                    continue;
                }
                Bundle config = new Bundle();
                config.putBoolean("is_enabled", rule.optBoolean("is_enabled"));
                // Missing keys take defaults: is_enabled false, num_entries 10, num_fetch_at_once
                // 3, url_protocol empty.
                config.putInt("num_entries", rule.optInt("num_entries", 10));
                config.putInt("num_fetch_at_once", rule.optInt("num_fetch_at_once", 3));
                config.putString("url_protocol", rule.optString("url_protocol"));
                ArrayList<String> remove = new ArrayList<>();
                JSONArray removeJson = rule.optJSONArray("url_remove");
                if (removeJson != null) {
                    for (int j = 0; j < removeJson.length(); j++) {
                        remove.add(removeJson.getString(j));
                    }
                }
                config.putStringArrayList("url_remove", remove);
                // Queries are copied only when present, so readers of the Bundle get null for any
                // query the rule leaves out.
                for (String key : new String[]{"item_query", "title_query", "link_query", "thumb_query",
                        "date_query", "description_query", "content_query"}) {
                    if (rule.has(key)) {
                        config.putString(key, rule.getString(key));
                    }
                }
                return config;
            }
        } catch (Exception e) {
            // Any JSON error gives null for the whole lookup. This includes a malformed entry
            // reached before the matching one.
            return null;
        }
        return null;
    }

    /** The Blogger API v3 search of the feed's blog (its bloggerId) for the query. */
    public static String buildBloggerSearchUrl(String query, FeedEntity feed) {
        String base = RemoteConfig.getBloggerApiBaseUrl();
        // Uri.Builder escapes each path segment and the query. The result has the form
        // base/version/blogs/bloggerId/posts/search?q=…&key=….
        return Uri.parse(base).buildUpon()
                .appendPath(RemoteConfig.getBloggerApiVersion())
                .appendPath("blogs").appendPath(feed.bloggerId)
                .appendPath("posts").appendPath("search")
                .appendQueryParameter("q", query)
                .appendQueryParameter("key", RemoteConfig.getBloggerApiKey())
                .build().toString();
    }

    /**
     * The site's own search as a feed: the feed address with "s=query" added, which a WordPress
     * feed answers with the matching posts (RSS 2.0).
     */
    public static String buildSearchUrl(String query, FeedEntity feed) {
        return Uri.parse(normalizeUrl(feed.url)).buildUpon()
                .appendQueryParameter("s", query)
                .build().toString();
    }
}
