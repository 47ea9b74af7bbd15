/*
 * Completes one list entry with its article page before it is stored. jsoup parses the OkHttp
 * answer with the request's address as base, then tries three selectors in turn for the body. Meta
 * tags fill only fields that are still empty. Every path ends in save(): success, an HTTP error
 * status, a parse exception or a network failure. So an entry is never lost because its page fetch
 * failed.
 */
package callback;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.normebex.app.service.feed.FeedSyncWorker;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;

import entity.FeedEntity;
import entity.SyncEntry;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import repository.AppContainer;

/**
 * The article page of a list entry: its content (the rule's content_query, else the
 * {@code <article>}, else the body) replaces the entry's, and the page's og:image and description
 * fill a missing thumbnail and description. The entry is then saved; when the page can't be had it
 * is saved as the list gave it.
 */
public class EntryFetchCallback implements Callback {
    private final FeedSyncWorker worker;
    private final AppContainer container;
    private final SyncEntry entry;
    private final FeedEntity feed;
    /**
     * Read only for "content_query", a CSS selector; a missing or empty value goes straight to the
     * article fallback.
     */
    private final Bundle config;

    public EntryFetchCallback(FeedSyncWorker worker, AppContainer container, SyncEntry entry, FeedEntity feed, Bundle config) {
        this.worker = worker;
        this.container = container;
        this.entry = entry;
        this.feed = feed;
        this.config = config;
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // try-with-resources closes the body on every path. The status check sits inside it, so a
        // non-2xx answer skips the parsing and still reaches save().
        try (ResponseBody body = response.body()) {
            if (response.isSuccessful() && body != null) {
                Document page = Jsoup.parse(body.string(), response.request().url().toString());
                Element content = null;
                String query = config.getString("content_query");
                if (!TextUtils.isEmpty(query)) {
                    content = page.selectFirst(query);
                }
                if (content == null) {
                    content = page.selectFirst("article");
                }
                if (content == null) {
                    content = page.body();
                }
                // The matched element's inner HTML replaces the listed content, even when the
                // match is the whole body.
                entry.content = content.html();
                if (TextUtils.isEmpty(entry.thumbnail)) {
                    Element image = page.selectFirst("meta[property=og:image]");
                    // An og:image tag whose content attribute is empty is skipped, so the
                    // thumbnail stays empty rather than becoming the page's own address.
                    if (image != null && !image.attr("content").isEmpty()) {
                        entry.thumbnail = image.absUrl("content");
                    }
                }
                if (TextUtils.isEmpty(entry.description)) {
                    // Of the two tags, whichever appears first in the document wins, and its
                    // content may itself be empty.
                    Element description = page.selectFirst("meta[name=description], meta[property=og:description]");
                    if (description != null) {
                        entry.description = description.attr("content");
                    }
                }
            }
        } catch (Exception ignored) {
            // saved as listed
        }
        // Sits after the try, so it runs whether the parsing succeeded or threw.
        save();
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        save();
    }

    /**
     * Wraps the single entry in a list because saveEntries takes a batch.
     */
    private void save() {
        ArrayList<SyncEntry> entries = new ArrayList<>();
        entries.add(entry);
        worker.saveEntries(container, entries);
    }
}
