/*
 * Downloads feeds and stores their entries as sync entries. doWork chooses feeds by category, by
 * single feed id, or all feeds marked for sync. It fetches the first feed with a blocking call
 * through syncResponse and enqueues the rest with SyncFetchCallback on a shared OkHttp client. An
 * I/O failure on the first feed falls back to syncFeed, a Jsoup fetch, and a 403 starts a
 * SyncRetryTask. Parsed entries go to saveEntries, or to fetchEntries for non-XML feeds whose
 * scrape config is enabled; fetchEntries trims the list, deletes dropped links and enqueues page
 * fetches. saveEntries inserts or merges entries, trims storage to a preference limit, and
 * processes pending and unmarked rows.
 */
package com.normebex.app.service.feed;

import utils.AdConfig;
import utils.AdHelper;
import app.auth.BundleConverter;
import app.auth.ConnectionChecker;
import utils.UrlUtils;
import task.SyncRetryTask;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import repository.AppContainer;

import callback.EntryFetchCallback;
import callback.SyncFetchCallback;

import com.normebex.app.MyApplication;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.streaming.StreamData;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;

import sort.EntryComparator;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import entity.FeedEntity;
import entity.SyncEntry;

import parser.EntryParser;
import parser.ListEntryParser;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import org.jsoup.nodes.Document;

import widget.ExpandableTextViewAttrs;

/**
 * Scheduled through WorkManager, which calls doWork on a background thread. The instance is handed
 * to the callbacks and retry tasks it creates.
 */
public class FeedSyncWorker extends Worker {
    /**
     * Counts insert batches that triggered a notify in saveEntries; starts at 1 for each worker
     * instance.
     */
    public int loadCount = 1;

    /**
     * Reassigned to the application context when null; doWork casts it to MyApplication.
     */
    public Context context;

    public FeedSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public final Result doWork() {

        try {
            if (context == null) {
                context = this.getApplicationContext();
            }

            AppContainer container = ((MyApplication) context).getContainer();

            // Both ids default to -1. is_category takes precedence over feed_id when choosing
            // feeds below.
            int categoryId = getInputData().getInt("cat_id", -1);
            int feedId = getInputData().getInt("feed_id", -1);

            boolean isCategory = getInputData().getBoolean("is_category", false);

            // Build connection client
            OkHttpClient client = ConnectionChecker.createClient(15L, 20L, true);
            // Caps the asynchronous calls enqueued on this client for feeds after the first at
            // three running at once.
            client.dispatcher().setMaxRequests(3);

            List<FeedEntity> feeds;

            if (isCategory) {
                feeds = ((AppDatabase) container.database).feedDao().getByCategory(categoryId);
            } else if (feedId > 0) {
                feeds = ((AppDatabase) container.database).feedDao().getFeedsById(feedId);
            } else {
                feeds = ((AppDatabase) container.database).feedDao().getAllForSync();
            }

            if (feeds != null && !feeds.isEmpty()) {

                boolean isFirst = true;

                for (FeedEntity feed : feeds) {
                    try {
                        // Feeds with an empty URL are skipped and do not use up the first-feed
                        // slot.
                        if (!TextUtils.isEmpty(feed.url)) {
                            // The normalized URL is written back to the in-memory feed, so later
                            // fallbacks and the scrape-config lookup use it.
                            String feedUrl = UrlUtils.normalizeUrl(feed.url);

                            feed.url = feedUrl;

                            // The first feed is fetched synchronously, the others are queued
                            if (isFirst) {
                                try {
                                    try {
                                        // Uri.encode leaves the listed characters unescaped, so
                                        // separators and existing % escapes survive while other
                                        // characters are encoded; "a b" becomes "a%20b".
                                        Request request = buildRequest(Uri.encode(feedUrl, "@=&*+-_.,:!?()/~'%"));
                                        Call call = new RealCall(client, request, false);

                                        Response response = call.execute();

                                        syncResponse(response, container, feed);
                                    } catch (IOException e) {
                                        // With retryOnFailure false, scheduleSync runs syncFeed
                                        // directly on this worker thread.
                                        scheduleSync(container, feed, false);
                                    }

                                    // The synced flag is set after the first feed whether its
                                    // fetch succeeded or not. When neither a category nor a feed
                                    // was given, categoryId is -1 here.
                                    if (feedId > 0) {
                                        AdHelper.setFeedSynced(context, feedId, true);
                                    } else {
                                        AdHelper.setCategorySynced(context, categoryId, true);
                                    }
                                } catch (Exception i) { /* It Doesn't Matter. */ }

                                isFirst = false;

                            } else {
                                // Later feeds are enqueued, and doWork returns success without
                                // waiting for these calls to finish.
                                Request request = buildRequest(Uri.encode(feedUrl, "@=&*+-_.,:!?()/~'%"));
                                RealCall call = new RealCall(client, request, false);
                                call.enqueue(new SyncFetchCallback(FeedSyncWorker.this, container, feed));

                            }

                        }
                    } catch (Exception e) { /* It Doesn't Matter. */ }
                }

            } else {
                // The only failure result, returned when no feeds matched; every other path
                // returns success.
                return Result.failure();
            }

        } catch (Exception e) { /* It Doesn't Matter! */ }

        return Result.success();
    }

    /**
     * With retryOnFailure true, a SyncRetryTask runs on a new pool that shuts down after its one
     * task. Otherwise syncFeed runs on the calling thread.
     */
    public final void scheduleSync(AppContainer container, FeedEntity feed, boolean retryOnFailure) {
        if (retryOnFailure) {
            Executors.newSingleThreadExecutor();
            Executor executor = Executors.newFixedThreadPool(3);
            new Handler(Looper.getMainLooper());
            SyncRetryTask task = new SyncRetryTask(FeedSyncWorker.this, container, feed, 1);
            executor.execute(task);
            ((ExecutorService) executor).shutdown();
        } else {
            syncFeed(container, feed);
        }
    }

    /**
     * HttpUrl.get throws IllegalArgumentException for a malformed URL or one that is not http or
     * https.
     */
    public final Request buildRequest(String feedUrl) {
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrl.get(feedUrl));
        Request request = builder.build();

        return request;
    }

    /**
     * Jsoup path: feedType 1 selects the XML parser and any other value selects ListEntryParser.
     * HTTP error pages are parsed rather than thrown, redirects are followed, and the timeout is
     * 10 seconds.
     */
    public final void syncFeed(AppContainer container, FeedEntity feed) {
        try {

            boolean isXmlFeed;

            if (feed.feedType == 1)
                isXmlFeed = true;
            else
                isXmlFeed = false;

            String feedUrl = Uri.encode(feed.url, "@=&*+-_.,:!?()/~'%");

            Connection connection = Jsoup.connect(feedUrl);
            connection.ignoreHttpErrors(true);
            connection.userAgent(AdConfig.getUserAgent(context));

            connection.followRedirects(true);

            int readTimeout = (int) TimeUnit.SECONDS.toMillis(10L);
            connection.timeout(readTimeout);
            final Document document = connection.get();

            ArrayList<SyncEntry> result;

            if (isXmlFeed) {
                result = EntryParser.parseXmlDocument(context, feed, document);
            } else {
                result = new ListEntryParser().parseDocument(context, feed, document);
            }

            // The scrape config is looked up by the feed URL. Scraping runs only when the config
            // exists, is enabled, and the feed is not XML.
            Bundle feedConfig = UrlUtils.getScrapeConfig(feed.url);

            if (feedConfig != null) {
                boolean scrapEnabled = feedConfig.getBoolean("is_enabled");

                if (scrapEnabled && !isXmlFeed) {
                    fetchEntries(feedConfig, container, feed, result);

                } else {
                    saveEntries(container, result);
                }

            } else {
                saveEntries(container, result);
            }

        } catch (Exception e) { /* It Doesn't Matter! */ }
    }

    /**
     * A 403 starts the retry path and returns early; the return sits inside the try, so the body
     * is still closed in the finally.
     */
    public final void syncResponse(Response response, AppContainer container, FeedEntity feed) {
        final ResponseBody responseBody = response.body();

        try {
            if (!response.isSuccessful()) {
                int statusCode = response.code();

                if (statusCode == 403) {
                    scheduleSync(container, feed, true);
                    return;
                }
            }

            // Other unsuccessful codes skip parsing with no retry.
            if (response.isSuccessful()) {
                try {
                    boolean isXmlFeed = false;

                    if (feed.feedType == 1) {
                        isXmlFeed = true;
                    }

                    ArrayList<SyncEntry> result;

                    if (isXmlFeed) {
                        result = EntryParser.parseXml(context, feed, responseBody.byteStream());
                    } else {
                        result = new ListEntryParser().parse(context, feed, responseBody.byteStream());
                    }

                    Bundle feedConfig = UrlUtils.getScrapeConfig(feed.url);

                    if (feedConfig != null) {
                        boolean scrapEnabled = feedConfig.getBoolean("is_enabled");

                        if (scrapEnabled && !isXmlFeed) {
                            fetchEntries(feedConfig, container, feed, result);

                        } else {
                            saveEntries(container, result);
                        }

                    } else {
                        saveEntries(container, result);
                    }

                } catch (Exception e) { /* It Doesn't Matter! */ } finally {
                    responseBody.byteStream().close();
                }
            }
        } catch (Exception e) { /* It Doesn't Matter! */ } finally {
            try {
                responseBody.close();
            } catch (Exception e2) { /* It Doesn't Matter! */ }
        }
    }

    /**
     * Keeps at most num_entries entries, default 10, in removalList, which holds the entries kept.
     * Example: 15 entries with the default are sorted by EntryComparator(2), the first 10 are
     * kept, and the other 5 links are deleted from the sync table. Each kept entry's page is then
     * fetched asynchronously.
     */
    public final void fetchEntries(Bundle config, AppContainer container, FeedEntity feed, ArrayList<SyncEntry> entries) {
        try {
            if (!entries.isEmpty()) {
                List<SyncEntry> removalList = entries;

                int entriesSize = entries.size();
                int numEntries = config.getInt("num_entries", 10);

                if (entriesSize > numEntries) {
                    Collections.sort(entries, new EntryComparator(2));
                    // subList is a view of the sorted list, not a copy.
                    removalList = entries.subList(0, numEntries);
                }

                ArrayList<String> excludeIds = new ArrayList<>();

                for (SyncEntry entry : removalList)
                    excludeIds.add(entry.link);

                ArrayList<String> deleteIds = new ArrayList<>();

                // An entry is deleted only when no kept entry shares its link, so duplicate links
                // survive alongside a kept one.
                for (SyncEntry entry : entries)
                    if (!excludeIds.contains(entry.link))
                        deleteIds.add(entry.link);

                if (!deleteIds.isEmpty()) {
                    ((AppDatabase) container.database).syncEntryDao().deleteByLinks(deleteIds);
                }

                for (SyncEntry entry : removalList) {
                    try {
                        // Read again for each entry and applied to the client built for that
                        // entry.
                        int maxConnections = config.getInt("num_fetch_at_once", 3);

                        String encodedLink = Uri.encode(entry.link, "@=&*+-_.,:!?()/~'%");

                        try {
                            String urlProtocol = config.getString("url_protocol");
                            ArrayList<String> removeUrls = config.getStringArrayList("url_remove");

                            // A malformed link throws here, and the encoded link is then used
                            // unchanged.
                            URL pureUrl = new URL(encodedLink);

                            if (!TextUtils.isEmpty(urlProtocol) && !Objects.equals(urlProtocol, pureUrl.getProtocol())) {
                                encodedLink = urlProtocol + "://" + encodedLink.substring((pureUrl.getProtocol() + "://").length());
                            }

                            if (removeUrls != null && !removeUrls.isEmpty())
                                for (String url : removeUrls) {
                                    // Each configured string is removed wherever it occurs in the
                                    // link.
                                    encodedLink = encodedLink.replace(url, "");
                                }
                        } catch (Exception e) { /* It Doesn't Matter! */ }

                        String userAgent = AdConfig.getUserAgent(context);

                        ArrayList<String> headers = new ArrayList<>();
                        // Headers are passed as "Name: value" strings inside the argument bundle.
                        headers.add(String.format(Locale.US, "User-Agent: %s", userAgent));

                        Bundle requestArgs = new Bundle();

                        requestArgs.putStringArrayList("headers", headers);
                        requestArgs.putLong("connection_timeout", 15L);
                        requestArgs.putLong("read_timeout", 20L);

                        OkHttpClient client = ConnectionChecker.createClientFromArgs(requestArgs);
                        {

                            client.dispatcher().setMaxRequests(maxConnections);
                        }

                        Request request = buildRequest(encodedLink);

                        RealCall call = new RealCall(client, request, false);
                        // The callback receives this worker, the entry, the feed and the config.
                        call.enqueue(new EntryFetchCallback(FeedSyncWorker.this, container, entry, feed, config));
                    } catch (Exception ex) { /* It Doesn't Matter! */ }
                }
            }
        } catch (Exception e) { /* It Doesn't Matter! */ }
    }

    /**
     * Same classification as the search save: match by link, then by title and date; new
     * unfiltered entries are inserted; stored ones are merged or deleted when filtered. The merge
     * also keeps the stored categoryId. Afterwards the table is trimmed and pending and unmarked
     * rows are processed.
     */
    public final void saveEntries(AppContainer container, ArrayList<SyncEntry> entries) {
        if (!entries.isEmpty()) {
            ArrayList<SyncEntry> itemsToSave = new ArrayList<>();
            ArrayList<SyncEntry> modifiedItems = new ArrayList<>();

            for (SyncEntry entry : entries) {
                boolean itemExistsById = false;
                boolean itemExistsByMeta = false;
                boolean containsListedItem = false;

                StreamData item;

                try {
                    item = null;
                    String itemData = entry.content;

                    try {

                        itemData = ExpandableTextViewAttrs.extractStreamData(itemData);
                        if (!TextUtils.isEmpty(itemData)) {
                            item = new Gson().fromJson(itemData, StreamData.class);
                        }
                    } catch (Exception e) { /* It Doesn't Matter! */ }

                    containsListedItem = BundleConverter.isFiltered(context, item);
                } catch (Exception e) { /* It Doesn't Matter. */ }

                try {
                    item = null;
                    String itemData = entry.content;

                    try {

                        itemData = ExpandableTextViewAttrs.extractStreamData(itemData);
                        if (!TextUtils.isEmpty(itemData)) {
                            item = new Gson().fromJson(itemData, StreamData.class);
                        }
                    } catch (Exception e) { /* It Doesn't Matter! */ }

                    entry.title = BundleConverter.resolveTitle(item, entry.title);
                    // Extracted before the content is replaced on the next line.
                    entry.streamData = ExpandableTextViewAttrs.extractStreamData(entry.content);
                    entry.content = BundleConverter.resolveContent(item, entry.content);
                    entry.thumbnail = BundleConverter.resolveThumbnail(item, entry.thumbnail);
                } catch (Exception e) { /* It Doesn't Matter! */ }

                try {
                    if (((AppDatabase) container.database).syncEntryDao().countByLink(entry.feedId, entry.link) > 0) {
                        itemExistsById = true;
                    }
                } catch (Exception e) { /* It Doesn't Matter. */ }

                if (!itemExistsById) {
                    try {
                        if (((AppDatabase) container.database).syncEntryDao().countByTitle(entry.feedId, entry.title, entry.pubDate) > 0) {
                            itemExistsByMeta = true;
                        }
                    } catch (Exception e) { /* It Doesn't Matter. */ }

                    if (!itemExistsByMeta && !containsListedItem) {
                        itemsToSave.add(entry);
                    }

                } else {

                    String itemId = entry.link;
                    SyncEntry provider = ((AppDatabase) container.database).syncEntryDao().getByLink(entry.feedId, itemId);

                    SyncEntry newPost = new SyncEntry();
                    newPost.id = provider.id;
                    newPost.feedId = provider.feedId;
                    newPost.categoryId = provider.categoryId;
                    newPost.author = entry.author;
                    newPost.category = entry.category;
                    newPost.commentsUrl = entry.commentsUrl;
                    newPost.enclosureUrl = entry.enclosureUrl;
                    newPost.enclosureType = entry.enclosureType;
                    newPost.title = entry.title;
                    newPost.description = entry.description;
                    newPost.pubDate = provider.pubDate;
                    newPost.timestamp = provider.timestamp;
                    newPost.streamData = entry.streamData;
                    newPost.content = entry.content;
                    newPost.link = provider.link;
                    newPost.mediaType = entry.mediaType;
                    newPost.isRead = provider.isRead;
                    newPost.isFavorite = provider.isFavorite;

                    newPost.thumbnail = entry.thumbnail;

                    if (containsListedItem) {
                        itemId = provider.link;
                        ((AppDatabase) container.database).syncEntryDao().deleteByLink(itemId);
                    } else {
                        modifiedItems.add(newPost);
                    }

                }
            }

            if (!itemsToSave.isEmpty()) {
                ((AppDatabase) container.database).syncEntryDao().insertAll(itemsToSave);

                int loadLimit = this.loadCount;

                // A remote value below 1, including a missing value read as 0, falls back to 2.
                int listCount = (int) FirebaseRemoteConfig.getInstance().getLong("num_count_to_scroll_to_top");

                if (listCount < 1) {
                    listCount = 2;
                }

                // Only the first few insert batches notify. With a limit of 2 and loadCount
                // starting at 1, batches one and two notify and later batches do not.
                if (loadLimit <= listCount) {
                    this.loadCount++;

                    AdHelper.notifyDataChanged(context);
                }
            }

            if (!modifiedItems.isEmpty()) {
                ((AppDatabase) container.database).syncEntryDao().updateAll(modifiedItems);
            }

            // The trim below runs after every non-empty save, even when nothing was inserted.
            int storedItemLimit = PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt("items_storage_limit", 1500);

            try {
                List<Integer> idList = ((AppDatabase) container.database).syncEntryDao().getAllIds();

                if (idList != null && !idList.isEmpty()) {
                    int listSize = idList.size();

                    if (listSize > storedItemLimit) {
                        ArrayList<Integer> purgeIds = new ArrayList<>();

                        // After the decrement, indices greater than limit minus 1 are purged.
                        // Example: limit 1500 with 1503 ids purges indices 1500 to 1502, so the
                        // first 1500 ids in getAllIds order remain.
                        storedItemLimit--;

                        for (int i = 0; i < idList.size(); i++) {
                            if (i > storedItemLimit) {
                                purgeIds.add(idList.get(i));
                            }
                        }
                        ((AppDatabase) container.database).syncEntryDao().deleteByIds(purgeIds);
                    }
                }
            } catch (Exception e) { /* It Doesn't Matter. */ }

            try {
                // Pending rows go to the container as a raw list; unmarked rows are then marked
                // with 1.
                List idList = ((AppDatabase) container.database).syncEntryDao().getPendingItems();

                if (idList != null && !idList.isEmpty()) {
                    container.handlePendingItems(idList);
                }

                idList = ((AppDatabase) container.database).syncEntryDao().getUnmarkedItems();

                if (idList != null && !idList.isEmpty()) {
                    ((AppDatabase) container.database).syncEntryDao().markItems(idList, 1);
                }
            } catch (Exception ignored) {

            }
        }
    }
}
