/*
 * Turns Blogger items and WordPress posts into the Bundle that the post screens and workers read.
 * The stream data is JSON inside the post's HTML: toBundle pulls it out with
 * ExpandableTextViewAttrs, parses it with Gson and returns an empty bundle when it is missing or
 * names no server. withId then adds the id only to a non-empty bundle. Module configs come from
 * Firebase Remote Config JSON, read fresh on each call, and feed the exclusion check. The resolve
 * methods choose the title, content and thumbnail for callers that already hold StreamData, and
 * the many alias methods forward to the two converters.
 */
package app.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.normebex.app.api.blogger.model.Item;
import com.normebex.app.api.wordpress.model.Post;
import com.normebex.app.model.modules.ModuleConfig;
import com.normebex.app.model.modules.mav.SubModuleMav;
import com.normebex.app.model.modules.mic.ModuleMic;
import com.normebex.app.model.modules.mub.ModuleMub;
import com.normebex.app.model.modules.muv.ModuleMuv;
import com.normebex.app.model.streaming.StreamData;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import widget.ExpandableTextViewAttrs;

/**
 * Conversions between posts, entries, their stream data and bundles, and the module configs. A post
 * without stream data is no module post: its bundle is empty, which the callers take as rejected.
 */
public final class BundleConverter {

    /**
     * Formats the bundle's "date" text, such as "Jan 5, 2024"; Locale.US keeps the month
     * abbreviations in English whatever the device language.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US);

    private BundleConverter() {}

    /** True when the content carries stream data that names no server, so nothing could play it. */
    public static boolean isFiltered(Context context, StreamData streamData) {
        // Null stream data is not filtered, so plain content passes; a missing or empty server
        // list marks it unplayable. The context is not read.
        return streamData != null && (streamData.servers == null || streamData.servers.isEmpty());
    }

    /** The stream data's title when it has one, else the given title. */
    public static String resolveTitle(StreamData streamData, String title) {
        if (streamData != null && !TextUtils.isEmpty(streamData.title)) {
            return streamData.title;
        }
        return title;
    }

    /** With stream data, the content without the element that carried it; else the content as is. */
    public static String resolveContent(StreamData streamData, String content) {
        if (streamData == null || TextUtils.isEmpty(content)) {
            return content;
        }
        // Jsoup wraps the fragment in a full document so select can search it. Only the body's
        // inner HTML is returned, which drops the added html and head tags; parsing may also
        // reformat the remaining markup.
        Document document = Jsoup.parseBodyFragment(content);
        document.select(ExpandableTextViewAttrs.getStreamDataCssQuery()).remove();
        return document.body().html();
    }

    /** The stream data's thumb, poster or alternative thumb, the first that is set; else the given one. */
    public static String resolveThumbnail(StreamData streamData, String thumbnail) {
        // Order matters: thumb wins over poster, and thumbAlt is the last fallback before the
        // caller's thumbnail. Empty strings count as unset.
        if (streamData != null) {
            if (!TextUtils.isEmpty(streamData.thumb)) {
                return streamData.thumb;
            }
            if (!TextUtils.isEmpty(streamData.poster)) {
                return streamData.poster;
            }
            if (!TextUtils.isEmpty(streamData.thumbAlt)) {
                return streamData.thumbAlt;
            }
        }
        return thumbnail;
    }

    /** The Mav module's source, from the remote value "module_mav_json"; null when it has none. */
    public static SubModuleMav getSubModuleMav(Context context) {
        return readModule("module_mav_json", SubModuleMav.class);
    }

    /** The Mic module's source, from the remote value "module_mic_json"; null when it has none. */
    public static ModuleMic getModuleMic(Context context) {
        return readModule("module_mic_json", ModuleMic.class);
    }

    /** The Mub module's source, from the remote value "module_mub_json"; null when it has none. */
    public static ModuleMub getModuleMub(Context context) {
        return readModule("module_mub_json", ModuleMub.class);
    }

    /** The Muv module's source, from the remote value "module_muv_json"; null when it has none. */
    public static ModuleMuv getModuleMuv(Context context) {
        return readModule("module_muv_json", ModuleMuv.class);
    }

    /**
     * Shared by the four module getters: it reads the remote string for the key and maps it onto
     * the type with Gson. Any exception while reading or parsing returns null, so every caller
     * must handle a missing config.
     */
    private static <T> T readModule(String key, Class<T> type) {
        try {
            return new Gson().fromJson(FirebaseRemoteConfig.getInstance().getString(key), type);
        } catch (Exception e) {
            return null;
        }
    }

    /** A Blogger post as a post bundle; with checkFilters, country blocks and the module's exclusions are marked. */
    public static Bundle fromBloggerItem(Context context, Item item, boolean checkFilters) {
        // Only the first image's url is used. It becomes the fallback list thumbnail and the
        // preferred full-size image in toBundle.
        String image = item.images != null && !item.images.isEmpty() ? item.images.get(0).url : null;
        // Dates without an offset are read as UTC; an unparseable date gives 0, which leaves the
        // "date" text empty.
        long millis = DateUtils2.parseDateMillis(item.published, true);
        List<String> labels = item.labels != null ? item.labels : new ArrayList<>();
        // Blogger labels fill the categories and an empty list stands in for tags, so b_tags ends
        // up empty for Blogger posts.
        return withId(toBundle(context, item.title, item.content, millis, item.url, labels, new ArrayList<>(), image, checkFilters), item.id);
    }

    /** The post's source id under "post_id" (the post screens' key), on a bundle that holds a post. */
    private static Bundle withId(Bundle bundle, String id) {
        // The empty bundle is the rejection signal, so writing post_id into it would make a
        // rejected post look accepted.
        if (!bundle.isEmpty()) {
            bundle.putString("post_id", id);
        }
        return bundle;
    }

    /** A WordPress post as a post bundle, as {@link #fromBloggerItem}. */
    public static Bundle postToBundle(Context context, Post post, boolean checkFilters) {
        long millis = DateUtils2.parseDateMillis(post.date, true);
        // Null title or content objects pass on null. Categories and tags are numeric ids turned
        // into strings, so an exclusion list for a WordPress module only matches category ids. The
        // numeric post id is stored as text.
        return withId(toBundle(context, post.title != null ? post.title.rendered : null,
                post.content != null ? post.content.rendered : null, millis, post.link,
                ids(post.categories), ids(post.tags), post.featuredMediaUrl, checkFilters), String.valueOf(post.id));
    }

    /**
     * Null gives an empty list rather than null, so TextUtils.join and contains in toBundle never
     * receive null.
     */
    private static List<String> ids(List<Integer> ids) {
        List<String> out = new ArrayList<>();
        if (ids != null) {
            for (Integer id : ids) {
                out.add(String.valueOf(id));
            }
        }
        return out;
    }

    private static Bundle toBundle(Context context, String title, String content, long millis, String url,
                                   List<String> categories, List<String> tags, String image, boolean checkFilters) {
        Bundle bundle = new Bundle();
        // The JSON is cut from the HTML content; a null result means the post carries no stream
        // data.
        String json = ExpandableTextViewAttrs.extractStreamData(content);
        StreamData data = json == null ? null : new Gson().fromJson(json, StreamData.class);
        // Rejected posts return here before any key is written, which keeps the bundle empty. The
        // server rule is the same one isFiltered applies.
        if (data == null || data.servers == null || data.servers.isEmpty()) {
            return bundle;
        }
        // The stream's own thumb beats the post image for the list thumbnail, while thumbFull
        // below prefers the post image.
        String thumb = !TextUtils.isEmpty(data.thumb) ? data.thumb : image;
        bundle.putString("m_module", data.module);
        // Only the first server's player is stored; the full server list stays inside stream_data.
        bundle.putString("m_module_player", data.servers.get(0).player);
        bundle.putString("title", !TextUtils.isEmpty(data.title) ? data.title : title);
        // Formatting happens in UTC, so 2024-01-05T23:30:00-05:00 (04:30 UTC the next day) shows
        // as "Jan 6, 2024". Millis of 0 gives an empty text rather than Jan 1, 1970.
        bundle.putString("date", millis == 0L ? "" : DATE_FORMAT.format(OffsetDateTime.ofInstant(
                Instant.ofEpochMilli(millis), ZoneOffset.UTC)));
        bundle.putLong("date_millis", millis);
        bundle.putString("content", content);
        bundle.putString("format", data.format);
        bundle.putString("duration", data.duration);
        bundle.putString("poster", data.poster);
        bundle.putString("thumb", thumb);
        // Full-size image order: the post image, then thumbAlt, then the list thumb chosen above.
        bundle.putString("thumbFull", !TextUtils.isEmpty(image) ? image : !TextUtils.isEmpty(data.thumbAlt) ? data.thumbAlt : thumb);
        bundle.putString("stream_data", json);
        bundle.putString("b_url", url);
        bundle.putString("b_categories", TextUtils.join(",", categories));
        bundle.putString("b_tags", TextUtils.join(",", tags));
        List<String> badges = data.badges != null ? data.badges : new ArrayList<>();
        // badge1 to badge3 are always written, with "" for empty slots, so readers never meet an
        // absent key; badges past the third are dropped.
        for (int i = 0; i < 3; i++) {
            bundle.putString("badge" + (i + 1), i < badges.size() ? badges.get(i) : "");
        }
        // Without checkFilters neither flag is written, so readers get Bundle's default of false
        // for both.
        if (checkFilters) {
            // The country of the first locale in the app's configuration decides blocking; an
            // empty country code never blocks.
            String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
            // Entries in blockedCountries must be upper-case to match, because only the device's
            // code is upper-cased before the exact contains check.
            bundle.putBoolean("is_country_blocked", data.blockedCountries != null
                    && !country.isEmpty() && data.blockedCountries.contains(country.toUpperCase(Locale.ROOT)));
            String exclude = excludedCategories(context, data.module);
            boolean excluded = false;
            if (!TextUtils.isEmpty(exclude)) {
                // Each excluded name is trimmed, so "a, b" matches categories "a" and "b", while
                // the post's categories are compared as stored. One match is enough to set the
                // flag.
                for (String excludedCategory : Arrays.asList(exclude.split(","))) {
                    excluded |= categories.contains(excludedCategory.trim());
                }
            }
            bundle.putBoolean("is_excluded", excluded);
        }
        return bundle;
    }

    /** The categories that the config of the post's module excludes, as a comma-separated list. */
    private static String excludedCategories(Context context, String module) {
        // The remote config is fetched and parsed again for every post, so converting many posts
        // repeats this work.
        ModuleConfig config = getModule(context, module);
        return config != null ? config.exclude : null;
    }

    /** The source of the module ("MAV", "MIC", "MUB" or "MUV", any case); null for none. */
    public static ModuleConfig getModule(Context context, String module) {
        // Upper-casing in the root locale keeps "mic" matching "MIC" whatever the device language;
        // a null module becomes "" and matches no branch.
        String name = module == null ? "" : module.toUpperCase(Locale.ROOT);
        return name.equals("MAV") ? getSubModuleMav(context)
                : name.equals("MIC") ? getModuleMic(context)
                : name.equals("MUB") ? getModuleMub(context)
                : name.equals("MUV") ? getModuleMuv(context) : null;
    }

    /** Same as fromBloggerItem (the deep-link screen's name). */
    public static Bundle fromItem(Context context, Item item, boolean checkFilters) {
        return fromBloggerItem(context, item, checkFilters);
    }

    /** Same as postToBundle (the deep-link screen's name). */
    public static Bundle fromPost(Context context, Post post, boolean checkFilters) {
        return postToBundle(context, post, checkFilters);
    }

    /** Same as getSubModuleMav (the name the notification worker and the Mav list use). */
    public static SubModuleMav getMavModule(Context context) {
        return getSubModuleMav(context);
    }

    /** Same as getSubModuleMav (the name the Mav related and saved workers use). */
    public static SubModuleMav getMavSubModule(Context context) {
        return getSubModuleMav(context);
    }

    /** Same as getModuleMic (the notification worker's name). */
    public static ModuleMic getMicModule(Context context) {
        return getModuleMic(context);
    }

    /** Same as getModuleMub (the notification worker's name). */
    public static ModuleMub getMubModule(Context context) {
        return getModuleMub(context);
    }

    /** Same as getModuleMuv (the notification worker's name). */
    public static ModuleMuv getMuvModule(Context context) {
        return getModuleMuv(context);
    }

    /** Same as fromBloggerItem (the notification worker's name). */
    public static Bundle convertBloggerItem(Context context, Item item, boolean checkFilters) {
        return fromBloggerItem(context, item, checkFilters);
    }

    /** Same as fromBloggerItem (the Mav workers' name). */
    public static Bundle itemToBundle(Context context, Item item, boolean checkFilters) {
        return fromBloggerItem(context, item, checkFilters);
    }

    /** Same as fromBloggerItem (the recent and related workers' name). */
    public static Bundle bundleFromBloggerItem(Context context, Item item, boolean checkFilters) {
        return fromBloggerItem(context, item, checkFilters);
    }

    /** Same as postToBundle (the notification worker's name). */
    public static Bundle convertWpPost(Context context, Post post, boolean checkFilters) {
        return postToBundle(context, post, checkFilters);
    }

    /** Same as postToBundle (the Mub web search's name). */
    public static Bundle fromWordPressPost(Context context, Post post, boolean checkFilters) {
        return postToBundle(context, post, checkFilters);
    }

    /** Same as postToBundle (the Mub and Muv workers' name). */
    public static Bundle fromWordpressPost(Context context, Post post, boolean checkFilters) {
        return postToBundle(context, post, checkFilters);
    }

    /** Same as postToBundle (the Mic workers' name). */
    public static Bundle fromWpPost(Context context, Post post, boolean checkFilters) {
        return postToBundle(context, post, checkFilters);
    }

    /** Same as postToBundle (the recent and related workers' name). */
    public static Bundle bundleFromWordpressPost(Context context, Post post, boolean checkFilters) {
        return postToBundle(context, post, checkFilters);
    }
}
