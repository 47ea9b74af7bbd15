/*
 * Reads feed documents into SyncEntry rows and search hits. parseXmlDocument scans every element
 * of a document in order and hands each item to readRssItem and each entry to readAtomEntry. It
 * then stamps the feed id, category and one shared timestamp, and falls back to the first img of
 * the content for a thumbnail. Both readers walk only direct children, pass unknown children to
 * readMedia, and use readEnclosure and parseDate for shared fields. Search results take the same
 * path and are copied field by field into SearchEntry, while Blogger JSON goes through Gson and
 * parseBloggerPosts.
 */
package parser;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.normebex.app.api.blogger.model.BloggerPost;
import com.normebex.app.api.blogger.model.Item;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import entity.FeedEntity;
import entity.SearchEntry;
import entity.SyncEntry;

/**
 * Turns feeds into entries: RSS 2.0 and Atom documents (read with jsoup's XML parser) and Blogger
 * API v3 post lists.
 */
public final class EntryParser {

    /**
     * Tried in order by parseDate, and the first pattern that consumes the whole string wins. The
     * zoned RFC 822 forms come first, then RFC 3339 once parseDate has rewritten its fraction and
     * zone, then zone-less forms that are read as UTC.
     */
    private static final String[] DATE_PATTERNS = {
            "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss z", "EEE, d MMM yyyy HH:mm Z",
            "d MMM yyyy HH:mm:ss Z", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"};

    private EntryParser() {}

    /** The entries of an RSS or Atom feed read from a stream. */
    public static ArrayList<SyncEntry> parseXml(Context context, FeedEntity feed, InputStream stream) throws IOException {
        // The XML parser keeps prefixed names such as content:encoded, and feed.url serves as the
        // base URI for resolving relative addresses.
        return parseXmlDocument(context, feed, Jsoup.parse(stream, null, feed.url, Parser.xmlParser()));
    }

    /** The entries of an RSS (item elements) or Atom (entry elements) document. */
    public static ArrayList<SyncEntry> parseXmlDocument(Context context, FeedEntity feed, Document document) {
        ArrayList<SyncEntry> entries = new ArrayList<>();
        long now = System.currentTimeMillis();
        // getAllElements walks the whole tree, so items and entries are found at any depth, in
        // document order.
        for (Element element : document.getAllElements()) {
            // normalName is lower case, which is why the readers match pubdate rather than
            // pubDate.
            String name = element.normalName();
            SyncEntry entry;
            if (name.equals("item")) {
                entry = readRssItem(element);
            } else if (name.equals("entry")) {
                entry = readAtomEntry(element);
            } else {
                continue;
            }
            entry.feedId = feed.id;
            entry.categoryId = feed.categoryId;
            // All entries of one call share the same timestamp, taken once before the loop.
            entry.timestamp = now;
            // A thumbnail from media tags or an image enclosure takes precedence; only when none
            // was found is the first img of the content used, resolved against the entry link.
            if (TextUtils.isEmpty(entry.thumbnail)) {
                entry.thumbnail = firstImage(entry.content, entry.link);
            }
            entries.add(entry);
        }
        return entries;
    }

    /** Search hits delivered as an RSS or Atom feed. */
    public static ArrayList<SearchEntry> parseSearch(Context context, FeedEntity feed, InputStream stream) throws IOException {
        return toSearchEntries(parseXml(context, feed, stream));
    }

    public static ArrayList<SearchEntry> parseSearchDocument(Context context, FeedEntity feed, Document document) {
        return toSearchEntries(parseXmlDocument(context, feed, document));
    }

    /** Search hits delivered as a Blogger API post list (JSON). */
    public static ArrayList<SearchEntry> parseBloggerSearch(Context context, FeedEntity feed, InputStream stream) {
        // The stream is read as UTF-8; a null page, which Gson returns for an empty stream, yields
        // an empty list.
        BloggerPost page = new Gson().fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), BloggerPost.class);
        return parseBloggerPosts(context, feed, page != null ? page.items : null);
    }

    public static ArrayList<SearchEntry> parseBloggerPosts(Context context, FeedEntity feed, List<Item> items) {
        ArrayList<SearchEntry> entries = new ArrayList<>();
        if (items == null) {
            return entries;
        }
        long now = System.currentTimeMillis();
        for (Item item : items) {
            SearchEntry entry = new SearchEntry();
            entry.feedId = feed.id;
            entry.title = item.title;
            entry.link = item.url;
            entry.content = item.content;
            entry.description = plainText(item.content);
            // published wins, updated is used only when published is empty, and an unreadable date
            // becomes 0.
            entry.pubDate = parseDate(!TextUtils.isEmpty(item.published) ? item.published : item.updated);
            entry.timestamp = now;
            entry.author = item.author != null ? item.author.displayName : null;
            entry.category = item.labels != null ? TextUtils.join(", ", item.labels) : null;
            // The first API image wins; otherwise the first img in the content is used, resolved
            // against the post URL.
            if (item.images != null && !item.images.isEmpty()) {
                entry.thumbnail = item.images.get(0).url;
            }
            if (TextUtils.isEmpty(entry.thumbnail)) {
                entry.thumbnail = firstImage(item.content, item.url);
            }
            entries.add(entry);
        }
        return entries;
    }

    private static SyncEntry readRssItem(Element item) {
        SyncEntry entry = new SyncEntry();
        String description = null;
        String encoded = null;
        ArrayList<String> categories = new ArrayList<>();
        // Only direct children are read, so each field comes from this item itself; unknown
        // children go to readMedia.
        for (Element child : item.children()) {
            switch (child.normalName()) {
                case "title":
                    entry.title = child.text();
                    break;
                case "link":
                    // Every link child overwrites the previous one, so the last one wins.
                    entry.link = linkText(child);
                    break;
                case "description":
                    description = markup(child);
                    break;
                case "content:encoded":
                    encoded = markup(child);
                    break;
                case "pubdate":
                case "dc:date":
                    // The first readable date is kept; a child that parses to 0 leaves the next
                    // one a chance.
                    if (entry.pubDate == 0) {
                        entry.pubDate = parseDate(child.text());
                    }
                    break;
                case "author":
                case "dc:creator":
                    if (entry.author == null) {
                        entry.author = child.text();
                    }
                    break;
                case "category":
                    categories.add(child.text());
                    break;
                case "comments":
                    entry.commentsUrl = child.text();
                    break;
                case "guid":
                    // A guid is only a fallback: when it comes before the link, a later link child
                    // still replaces it, and isPermaLink must be exactly true.
                    if (entry.link == null && "true".equals(child.attr("isPermaLink"))) {
                        entry.link = child.text();
                    }
                    break;
                case "enclosure":
                    readEnclosure(entry, child.attr("url"), child.attr("type"));
                    break;
                default:
                    readMedia(entry, child);
            }
        }
        // content prefers the full content:encoded markup, while description prefers the shorter
        // description. An item with both stores the encoded HTML as content and the text of
        // description as description; an item with only one uses it for both.
        entry.content = encoded != null ? encoded : description;
        entry.description = plainText(description != null ? description : encoded);
        // Several category children are joined in order, so a and b give "a, b"; none gives null.
        entry.category = categories.isEmpty() ? null : TextUtils.join(", ", categories);
        return entry;
    }

    private static SyncEntry readAtomEntry(Element atomEntry) {
        SyncEntry entry = new SyncEntry();
        String summary = null;
        String content = null;
        long updated = 0;
        ArrayList<String> categories = new ArrayList<>();
        for (Element child : atomEntry.children()) {
            switch (child.normalName()) {
                case "title":
                    entry.title = child.text();
                    break;
                case "link": {
                    String rel = child.attr("rel");
                    // A link without rel counts as alternate, as Atom defines; only the first such
                    // link is kept.
                    if (rel.isEmpty() || rel.equals("alternate")) {
                        if (entry.link == null) {
                            entry.link = child.attr("href");
                        }
                    } else if (rel.equals("enclosure")) {
                        readEnclosure(entry, child.attr("href"), child.attr("type"));
                    } else if (rel.equals("replies") && entry.commentsUrl == null) {
                        entry.commentsUrl = child.attr("href");
                    }
                    break;
                }
                case "summary":
                    summary = markup(child);
                    break;
                case "content":
                    content = markup(child);
                    break;
                case "published":
                    // published always overwrites, while updated is held aside and used only when
                    // no readable published date was found.
                    entry.pubDate = parseDate(child.text());
                    break;
                case "updated":
                    updated = parseDate(child.text());
                    break;
                case "author": {
                    // Only a direct name child is used; without one, the whole author text,
                    // including any email or uri children, becomes the author.
                    Element authorName = child.selectFirst("> name");
                    entry.author = authorName != null ? authorName.text() : child.text();
                    break;
                }
                case "category":
                    // The human-readable label is preferred to the term.
                    categories.add(child.hasAttr("label") ? child.attr("label") : child.attr("term"));
                    break;
                default:
                    readMedia(entry, child);
            }
        }
        if (entry.pubDate == 0) {
            entry.pubDate = updated;
        }
        entry.content = content != null ? content : summary;
        entry.description = plainText(summary != null ? summary : content);
        entry.category = categories.isEmpty() ? null : TextUtils.join(", ", categories);
        return entry;
    }

    private static void readEnclosure(SyncEntry entry, String url, String type) {
        // Only the first enclosure with a non-empty URL is recorded; jsoup returns an empty string
        // for a missing attribute, so isEmpty checks are enough.
        if (entry.enclosureUrl == null && !url.isEmpty()) {
            entry.enclosureUrl = url;
            entry.enclosureType = type.isEmpty() ? null : type;
            if (!type.isEmpty()) {
                int slash = type.indexOf('/');
                // The major type is the part before the slash, so audio/mpeg gives audio; a type
                // without a slash, or one starting with it, is kept whole.
                entry.mediaType = slash > 0 ? type.substring(0, slash) : type;
                // An image enclosure doubles as the thumbnail unless media tags have already set
                // one.
                if (entry.mediaType.equals("image") && entry.thumbnail == null) {
                    entry.thumbnail = url;
                }
            }
        }
    }

    /** media:thumbnail, an image media:content, itunes:image, also inside media:group. */
    private static void readMedia(SyncEntry entry, Element element) {
        // Each case fills the thumbnail only while it is still null, so the first source in
        // document order wins.
        switch (element.normalName()) {
            case "media:group":
                for (Element child : element.children()) {
                    readMedia(entry, child);
                }
                break;
            case "media:thumbnail":
                if (entry.thumbnail == null && element.hasAttr("url")) {
                    entry.thumbnail = element.attr("url");
                }
                break;
            case "media:content":
                if (entry.thumbnail == null && element.hasAttr("url")
                        && ("image".equals(element.attr("medium")) || element.attr("type").startsWith("image/"))) {
                    entry.thumbnail = element.attr("url");
                }
                break;
            case "itunes:image":
                if (entry.thumbnail == null && element.hasAttr("href")) {
                    entry.thumbnail = element.attr("href");
                }
                break;
            default:
        }
    }

    /** The text of an RSS link; an HTML-parsed feed leaves it beside the empty link element. */
    private static String linkText(Element link) {
        String text = link.text().trim();
        if (text.isEmpty()) {
            Node next = link.nextSibling();
            if (next instanceof TextNode) {
                text = ((TextNode) next).text().trim();
            }
        }
        return text.isEmpty() ? null : text;
    }

    /** Escaped or CDATA HTML as text, inline XHTML as markup. */
    private static String markup(Element element) {
        // Without child elements the content is escaped or CDATA text, whose whole text is the
        // HTML source; with children, the inner markup is kept as it is.
        return element.children().isEmpty() ? element.wholeText().trim() : element.html().trim();
    }

    private static String plainText(String html) {
        // Null and empty values pass through unchanged; otherwise jsoup strips the tags and
        // decodes the entities.
        return TextUtils.isEmpty(html) ? html : Jsoup.parse(html).text();
    }

    private static String firstImage(String html, String baseUri) {
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        // The base URI resolves relative src values; with an empty base, absUrl of a relative src
        // is empty, so the raw attribute is returned instead.
        Element image = Jsoup.parseBodyFragment(html, baseUri != null ? baseUri : "").selectFirst("img[src]");
        return image != null ? image.absUrl("src").isEmpty() ? image.attr("src") : image.absUrl("src") : null;
    }

    /** Milliseconds of an RFC 822 or RFC 3339 date, 0 when unreadable. */
    public static long parseDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        String value = text.trim();
        // Index 10 is the T after the ten characters of yyyy-MM-dd, which marks the RFC 3339 form.
        if (value.length() > 10 && value.charAt(10) == 'T') {
            // RFC 3339: no fraction, and the zone as +hhmm
            value = value.replaceFirst("\\.\\d+", "");
            if (value.endsWith("Z") || value.endsWith("z")) {
                // A trailing Z becomes +0000 so that pattern letter Z, which needs a numeric
                // offset, can read it.
                value = value.substring(0, value.length() - 1) + "+0000";
            } else {
                // Only an offset at the very end is rewritten, for example +05:30 to +0530.
                value = value.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
            }
        }
        for (String pattern : DATE_PATTERNS) {
            // UTC applies only to patterns that carry no zone of their own; Locale.US keeps
            // English day and month names readable.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(value, position);
            // Requiring the index to reach the end rejects prefix matches; without it, yyyy-MM-dd
            // would accept the first ten characters of a longer string.
            if (date != null && position.getIndex() == value.length()) {
                return date.getTime();
            }
        }
        return 0;
    }

    private static ArrayList<SearchEntry> toSearchEntries(List<SyncEntry> entries) {
        ArrayList<SearchEntry> hits = new ArrayList<>();
        for (SyncEntry entry : entries) {
            SearchEntry hit = new SearchEntry();
            hit.feedId = entry.feedId;
            hit.author = entry.author;
            hit.category = entry.category;
            hit.commentsUrl = entry.commentsUrl;
            hit.enclosureUrl = entry.enclosureUrl;
            hit.enclosureType = entry.enclosureType;
            hit.title = entry.title;
            hit.description = entry.description;
            hit.pubDate = entry.pubDate;
            hit.timestamp = entry.timestamp;
            hit.content = entry.content;
            hit.link = entry.link;
            hit.mediaType = entry.mediaType;
            hit.thumbnail = entry.thumbnail;
            hits.add(hit);
        }
        return hits;
    }
}
