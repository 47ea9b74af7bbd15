/*
 * Scrapes an HTML list page into SyncEntry rows. Each element matched by the item query becomes
 * one entry when it holds a link that resolves to an absolute address. The remaining fields come
 * from the first match of each query within that element. Dates go through EntryParser.parseDate,
 * so the shared formats apply.
 */
package parser;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import entity.FeedEntity;
import entity.SyncEntry;
import utils.UrlUtils;

/**
 * Turns an HTML list page (a site's index of articles) into entries. Each article is an element
 * matched by CSS queries: the feed's scraping rule (UrlUtils.getScrapeConfig) may give item_query,
 * title_query, link_query, thumb_query, date_query and description_query; otherwise each
 * {@code <article>} is one entry, its first heading the title, its first link the address, its first
 * image the thumbnail, its {@code <time>} the date and its first paragraph the description.
 */
public class ListEntryParser {

    public ArrayList<SyncEntry> parse(Context context, FeedEntity feed, InputStream stream) throws IOException {
        // The HTML parser with feed.url as its base URI lets absUrl resolve relative href and src
        // values.
        return parseDocument(context, feed, Jsoup.parse(stream, null, feed.url));
    }

    public ArrayList<SyncEntry> parseDocument(Context context, FeedEntity feed, Document document) {
        Bundle config = UrlUtils.getScrapeConfig(feed.url);
        // An empty Bundle makes every getString below fall back to its default query; a rule with
        // only item_query set to li.post still uses a[href], the heading query and the rest.
        if (config == null) {
            config = new Bundle();
        }
        ArrayList<SyncEntry> entries = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Element item : document.select(config.getString("item_query", "article"))) {
            Element link = item.selectFirst(config.getString("link_query", "a[href]"));
            // An item without a resolvable link is skipped entirely, so the link is the only
            // required field.
            if (link == null || link.absUrl("href").isEmpty()) {
                continue;
            }
            SyncEntry entry = new SyncEntry();
            entry.feedId = feed.id;
            entry.categoryId = feed.categoryId;
            entry.timestamp = now;
            entry.link = link.absUrl("href");
            Element title = item.selectFirst(config.getString("title_query", "h1, h2, h3, h4, .title"));
            // Without a title match, the link text becomes the title.
            entry.title = title != null ? title.text() : link.text();
            Element image = item.selectFirst(config.getString("thumb_query", "img"));
            if (image != null) {
                // When data-src is present it alone is used, so an unresolvable data-src gives no
                // thumbnail even if src is set.
                String src = image.hasAttr("data-src") ? image.absUrl("data-src") : image.absUrl("src");
                entry.thumbnail = src.isEmpty() ? null : src;
            }
            Element date = item.selectFirst(config.getString("date_query", "time"));
            if (date != null) {
                // A datetime attribute takes precedence over the visible text; an unreadable date
                // leaves 0.
                entry.pubDate = EntryParser.parseDate(date.hasAttr("datetime") ? date.attr("datetime") : date.text());
            }
            Element description = item.selectFirst(config.getString("description_query", "p"));
            if (description != null) {
                entry.description = description.text();
                entry.content = description.outerHtml();
            }
            // If the title is still empty, the link address itself becomes the title.
            if (TextUtils.isEmpty(entry.title)) {
                entry.title = entry.link;
            }
            entries.add(entry);
        }
        return entries;
    }
}
