/*
 * Turns a JSON response stream into FeedItem objects for one category, with one entry point for
 * each source format. Both paths parse the stream, skip posts without a link, and fill the title,
 * content, plain-text description, date and author. When no thumbnail is given, both fall back to
 * the first img in the content. Malformed or missing input gives an empty list rather than an
 * exception.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import app.auth.DateUtils2;
import app.feed.FeedCategory;
import app.feed.FeedItem;

import com.normebex.app.api.blogger.model.BloggerPost;
import com.normebex.app.api.blogger.model.Item;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import parser.EntryParser;

/**
 * Reads posts of a Blogger API v3 answer (one post, or a list under "items") or of a WordPress
 * REST v2 answer (an array of posts, "_embed"ded) as feed entries of a category.
 */
public final class FeedParser {

    private FeedParser() {}

    public static List<FeedItem> parseBloggerPosts(Context context, FeedCategory category, InputStream stream) {
        List<FeedItem> items = new ArrayList<>();
        // read returns null for a null stream or unparsable JSON, which ends here with an empty
        // list.
        JsonElement root = read(stream);
        if (root == null || !root.isJsonObject()) {
            return items;
        }
        Gson gson = new Gson();
        // A root with "items" is a list answer; any other object is taken as a single post.
        List<Item> posts = root.getAsJsonObject().has("items") ? gson.fromJson(root, BloggerPost.class).items
                : Collections.singletonList(gson.fromJson(root, Item.class));
        for (Item post : posts) {
            // Null entries and posts without a url are skipped, so the result may hold fewer items
            // than the answer.
            if (post == null || TextUtils.isEmpty(post.url)) {
                continue;
            }
            FeedItem item = newItem(category);
            item.url = post.url;
            item.postId = post.id;
            item.title = post.title;
            item.content = post.content;
            // The description is the plain text of the whole content; for example "<p>Hi
            // <b>there</b></p>" gives "Hi there".
            item.description = plainText(item.content);
            item.pubDate = EntryParser.parseDate(post.published);
            item.author = post.author != null ? post.author.displayName : null;
            if (post.images != null && !post.images.isEmpty()) {
                // Blogger's first image wins; only when it is missing or empty is the first img of
                // the content used.
                item.thumbUrl = post.images.get(0).url;
            }
            if (TextUtils.isEmpty(item.thumbUrl)) {
                item.thumbUrl = firstImage(item.content);
            }
            items.add(item);
        }
        return items;
    }

    public static List<FeedItem> parseWpPosts(Context context, FeedCategory category, InputStream stream) {
        List<FeedItem> items = new ArrayList<>();
        JsonElement root = read(stream);
        if (root == null) {
            return items;
        }
        // An array root is used as is, an object root becomes a one-element array, and any other
        // root yields nothing.
        JsonArray posts = root.isJsonArray() ? root.getAsJsonArray() : new JsonArray();
        if (root.isJsonObject()) {
            posts.add(root);
        }
        for (JsonElement e : posts) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject post = e.getAsJsonObject();
            String url = string(post, "link");
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            FeedItem item = newItem(category);
            item.url = url;
            // Numeric ids come back as strings; for example 42 gives "42".
            item.postId = post.has("id") ? post.get("id").getAsString() : null;
            item.title = rendered(post, "title");
            item.content = rendered(post, "content");
            // For WordPress the description comes from the excerpt, not the full content.
            item.description = plainText(rendered(post, "excerpt"));
            item.pubDate = DateUtils2.parseDateMillis(string(post, "date_gmt"), true); // UTC without an offset
            JsonObject embedded = post.has("_embedded") && post.get("_embedded").isJsonObject()
                    ? post.getAsJsonObject("_embedded") : null;
            // Each link of the chain checks its shape, so a missing or odd _embedded leaves the
            // thumbnail or author null instead of throwing.
            if (embedded != null && embedded.has("wp:featuredmedia") && embedded.get("wp:featuredmedia").isJsonArray()
                    && embedded.getAsJsonArray("wp:featuredmedia").size() > 0
                    && embedded.getAsJsonArray("wp:featuredmedia").get(0).isJsonObject()) {
                item.thumbUrl = string(embedded.getAsJsonArray("wp:featuredmedia").get(0).getAsJsonObject(), "source_url");
            }
            if (embedded != null && embedded.has("author") && embedded.get("author").isJsonArray()
                    && embedded.getAsJsonArray("author").size() > 0
                    && embedded.getAsJsonArray("author").get(0).isJsonObject()) {
                item.author = string(embedded.getAsJsonArray("author").get(0).getAsJsonObject(), "name");
            }
            if (TextUtils.isEmpty(item.thumbUrl)) {
                item.thumbUrl = firstImage(item.content);
            }
            items.add(item);
        }
        return items;
    }

    private static FeedItem newItem(FeedCategory category) {
        FeedItem item = new FeedItem();
        // A null category gives categoryId 0.
        item.categoryId = category != null ? category.id : 0;
        // The timestamp is the time of parsing, not the post's publish date.
        item.timestamp = System.currentTimeMillis();
        return item;
    }

    private static JsonElement read(InputStream stream) {
        if (stream == null) {
            return null;
        }
        // try-with-resources closes the reader and the stream; any read or parse error is turned
        // into null.
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (Exception e) {
            return null;
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement e = object.get(key);
        // Only JSON primitives are read; objects, arrays, JSON null and missing keys all give
        // null.
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static String rendered(JsonObject object, String key) {
        JsonElement e = object.get(key);
        // WordPress fields such as {"rendered":"Hi"} give "Hi"; a plain string value is taken as
        // it is.
        if (e != null && e.isJsonObject()) {
            return string(e.getAsJsonObject(), "rendered");
        }
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static String plainText(String html) {
        // Empty or null html gives "", never null.
        return TextUtils.isEmpty(html) ? "" : Jsoup.parse(html).text();
    }

    private static String firstImage(String html) {
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        // Returns the first img that has a src, exactly as written, so relative paths stay
        // relative.
        Element img = Jsoup.parse(html).selectFirst("img[src]");
        return img != null ? img.attr("src") : null;
    }
}
