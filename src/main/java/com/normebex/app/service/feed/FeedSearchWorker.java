/*
 * Runs a search query against stored feeds in the background and stores the hits as search
 * entries. doWork reads the query and an optional feed id from the input data, loads every feed,
 * and moves the requested feed to the front. It then calls fetchSearchResults for each feed until
 * a cancel-trigger preference changes. fetchSearchResults makes a blocking OkHttp request and
 * passes the response to handleSearchResponse; on an I/O failure it runs searchFeed, a Jsoup
 * fetch, on its own thread instead. Both paths end in saveSearchResults, which inserts new entries
 * and merges those already stored under the same link.
 */
package com.normebex.app.service.feed;

import utils.AdConfig;
import utils.AdHelper;
import app.auth.BundleConverter;
import app.auth.ConnectionChecker;
import utils.UrlUtils;
import dispatch.SearchRetryTask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import repository.AppContainer;

import com.normebex.app.MyApplication;
import com.normebex.app.api.blogger.model.BloggerPost;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.streaming.StreamData;
import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import entity.FeedEntity;
import entity.SearchEntry;

import parser.EntryParser;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import org.jsoup.nodes.Document;

import widget.ExpandableTextViewAttrs;

/**
 * Scheduled through WorkManager, which calls doWork on a background thread and passes in the input
 * data read below.
 */
public class FeedSearchWorker extends Worker {
    /**
     * Reassigned to the application context when null; doWork casts it to MyApplication, so it
     * must be that instance.
     */
    public Context context;

    public FeedSearchWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    /**
     * Every Exception is caught and the only return is success, so WorkManager never marks this
     * search as failed or retries it.
     */
    @NonNull
    @Override
    public final Result doWork() {

        try {
            if (context == null) {
                context = this.getApplicationContext();
            }

            AppContainer container = ((MyApplication) context).getContainer();

            // Null when the key is absent; the URL builders then receive a null query.
            String query = getInputData().getString("search_query");

            // Defaults to -1, and only values above 0 trigger the reordering below.
            int catId = getInputData().getInt("feed_id", -1);

            // Build connection client
            OkHttpClient client = ConnectionChecker.createClient(15L, 20L, true);
            // Caps how many asynchronous calls this client runs at once at three.
            client.dispatcher().setMaxRequests(3);

            // The list must be mutable, because the reordering below removes from it and inserts
            // into it.
            List<FeedEntity> feeds = ((AppDatabase) container.database).feedDao().getAll();
            if (feeds != null && !feeds.isEmpty()) {

                // Search the requested feed first
                if (catId > 0) {

                    try {
                        // Resolves the id to a name and then reloads the feed by that name; if
                        // getById returns null, the NullPointerException is caught and the order
                        // stays unchanged.
                        String feedId = ((AppDatabase) container.database).feedDao().getById(catId).name;

                        FeedEntity latestFeed = ((AppDatabase) container.database).feedDao().getByName(feedId);

                        if (latestFeed != null) {

                            // Removes every feed sharing the name, duplicates included, then puts
                            // the reloaded feed first. Example: [A, B, C] with catId pointing at C
                            // becomes [C, A, B], so C is searched once and before the others.
                            Iterator<FeedEntity> it = feeds.iterator();
                            while (it.hasNext()) {
                                FeedEntity feed = it.next();

                                if (feed.name.equals(latestFeed.name)) {
                                    it.remove();
                                }
                            }

                            feeds.add(0, latestFeed);
                        }


                    } catch (Exception e) { /* It Doesn't Matter. */ }
                }

                // Snapshot taken before the loop; a later write of any different value to this
                // preference stops the remaining searches.
                String cancelTrigger = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("cancel_worker_trigger", "");

                boolean isFirst = true;


                for (FeedEntity feed : feeds) {
                    try {
                        // Stop as soon as the cancel trigger changed
                        String triggerData = PreferenceManager.getDefaultSharedPreferences(context)
                                .getString("cancel_worker_trigger", "");
                        // Objects.equals keeps the check valid when either value is null.
                        if (Objects.equals(cancelTrigger, triggerData)) {
                            fetchSearchResults(container, client, feed, query);

                            // The notify call runs only once, after the first feed, which is the
                            // requested one whenever the reordering succeeded.
                            if (isFirst) {

                                try {
                                    AdHelper.notifyDataChanged(context);
                                } catch (Exception i) { /* It Doesn't Matter. */ }

                                isFirst = false;
                            }

                        } else {
                            ((AppDatabase) container.database).searchEntryDao().deleteAll();
                            // On cancel, all search entries are deleted before stopping, including
                            // those saved by this run.
                            break;
                        }
                    } catch (Exception e) { /* It Doesn't Matter!*/}
                }
            }

        } catch (Exception e) { /* It Doesn't Matter! */ }

        return Result.success();
    }

    /**
     * Picks the Blogger URL builder when the feed has a bloggerId and the generic one otherwise.
     * HttpUrl.get throws IllegalArgumentException on a malformed URL, which is not caught here and
     * reaches doWork's per-feed catch.
     */
    public final void fetchSearchResults(AppContainer container, OkHttpClient client, FeedEntity feed, String query) {
        try {
            String searchUrl;

            if (!TextUtils.isEmpty(feed.bloggerId)) {
                searchUrl = UrlUtils.buildBloggerSearchUrl(query, feed);
            } else {
                searchUrl = UrlUtils.buildSearchUrl(query, feed);
            }

            Request.Builder builder = new Request.Builder();
            builder.url(HttpUrl.get(searchUrl));
            Request request = builder.build();

            // Calling execute on this RealCall blocks the worker thread until a response arrives
            // or the client timeout ends.
            Call call = new RealCall(client, request, false);

            Response response = call.execute();

            if (!response.isSuccessful()) {
                int statusCode = response.code();

                // On a 403 a SearchRetryTask runs on a new pool; shutdown lets the pool end once
                // that task finishes. This method returns without waiting for it.
                if (statusCode == 403) {
                    Executors.newSingleThreadExecutor();
                    Executor executor = Executors.newFixedThreadPool(3);
                    new Handler(Looper.getMainLooper());
                    SearchRetryTask task = new SearchRetryTask(FeedSearchWorker.this, container, feed, query, 1);
                    executor.execute(task);
                    ((ExecutorService) executor).shutdown();
                }
            }

            // Also reached for unsuccessful responses; handleSearchResponse then only closes the
            // body.
            handleSearchResponse(response, container, feed);
        } catch (IOException e) {
            // Network failures and timeouts fall back to searchFeed on a separate thread, and
            // doWork moves on to the next feed without waiting.
            Executors.newSingleThreadExecutor();
            Executor executor = Executors.newFixedThreadPool(3);
            new Handler(Looper.getMainLooper());
            executor.execute(() -> searchFeed(container, feed, query));
            ((ExecutorService) executor).shutdown();
        }
    }

    /**
     * Only successful responses are parsed. The body is closed in the outer finally on every path,
     * including when parsing throws.
     */
    public final void handleSearchResponse(Response response, AppContainer container, FeedEntity feed) {
        final ResponseBody responseBody = response.body();

        try {
            if (response.isSuccessful()) {
                try {
                    ArrayList<SearchEntry> result;

                    if (!TextUtils.isEmpty(feed.bloggerId)) {
                        result = EntryParser.parseBloggerSearch(context, feed, responseBody.byteStream());
                    } else {
                        result = EntryParser.parseSearch(context, feed, responseBody.byteStream());
                    }

                    saveSearchResults(container, result);
                } catch (Exception e) { /* It Doesn't Matter! */ } finally {
                    // Closes the stream even when parsing failed; the outer finally then closes
                    // the body as well.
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
     * Fetches the same search URL with Jsoup. ignoreHttpErrors means error pages are parsed rather
     * than thrown. For feeds with a bloggerId, the page text is read as JSON into a BloggerPost
     * and its items are parsed.
     */
    public final void searchFeed(AppContainer container, FeedEntity feed, String query) {
        try {
            boolean isGooglePlus = !TextUtils.isEmpty(feed.bloggerId);
            String url;

            if (isGooglePlus) {
                url = UrlUtils.buildBloggerSearchUrl(query, feed);
            } else {
                url = UrlUtils.buildSearchUrl(query, feed);
            }

            Connection connection = Jsoup.connect(url);
            connection.ignoreHttpErrors(true);
            connection.userAgent(AdConfig.getUserAgent(context));

            // 10 seconds becomes 10000 milliseconds for Jsoup's timeout.
            int readTimeout = (int) TimeUnit.SECONDS.toMillis(10L);
            connection.timeout(readTimeout);
            final Document document = connection.get();
            ArrayList<SearchEntry> result;

            if (isGooglePlus) {
                result = EntryParser.parseBloggerPosts(context, feed, new Gson().fromJson(document.body().text(), BloggerPost.class).items);
            } else {
                result = EntryParser.parseSearchDocument(context, feed, document);
            }

            saveSearchResults(container, result);
        } catch (Exception e) { /* It Doesn't Matter! */ }
    }

    /**
     * Expects a non-null list. Each entry is checked against stored rows first by feed and link,
     * then by feed, title and pubDate. New entries that pass the filter are batch-inserted.
     * Entries that match by link are merged with the stored row and batch-updated, or deleted when
     * filtered.
     */
    public final void saveSearchResults(AppContainer container, ArrayList<SearchEntry> entries) {
        if (!entries.isEmpty()) {
            ArrayList<SearchEntry> itemsToSave = new ArrayList<>();
            ArrayList<SearchEntry> modifiedItems = new ArrayList<>();

            for (SearchEntry entry : entries) {
                boolean itemExistsById = false;
                boolean itemExistsByMeta = false;
                boolean containsListedItem = false;

                StreamData item;

                // The stream data is parsed from the content to decide filtering; an entry with no
                // stream data passes null to isFiltered.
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
                    // The stream data must be extracted before the content is overwritten on the
                    // next line, or it would be read from the resolved content instead.
                    entry.streamData = ExpandableTextViewAttrs.extractStreamData(entry.content);
                    entry.content = BundleConverter.resolveContent(item, entry.content);
                    entry.thumbnail = BundleConverter.resolveThumbnail(item, entry.thumbnail);
                } catch (Exception e) { /* It Doesn't Matter! */ }

                try {
                    // A failing lookup counts as not stored, so the entry goes on to the title
                    // check.
                    if (((AppDatabase) container.database).searchEntryDao().countByLink(entry.feedId, entry.link) > 0) {
                        itemExistsById = true;
                    }
                } catch (Exception e) { /* It Doesn't Matter. */ }

                if (!itemExistsById) {
                    try {
                        if (((AppDatabase) container.database).searchEntryDao().countByTitle(entry.feedId, entry.title, entry.pubDate) > 0) {
                            itemExistsByMeta = true;
                        }
                    } catch (Exception e) { /* It Doesn't Matter. */ }

                    // New entries that match a stored title and date, or that are filtered, are
                    // dropped silently.
                    if (!itemExistsByMeta && !containsListedItem) {
                        itemsToSave.add(entry);
                    }

                } else {

                    String itemId = entry.link;
                    // Relies on countByLink having found the row, because the fields of the
                    // returned entry are read directly.
                    SearchEntry provider = ((AppDatabase) container.database).searchEntryDao().getByLink(entry.feedId, itemId);

                    // The merged row takes its identity, dates, link, read and favorite flags, and
                    // searchQuery from the stored row. The rest of its content comes from the
                    // fresh entry.
                    SearchEntry newPost = new SearchEntry();
                    newPost.id = provider.id;
                    newPost.feedId = provider.feedId;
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
                    newPost.thumbnail = entry.thumbnail;
                    newPost.mediaType = entry.mediaType;
                    newPost.isRead = provider.isRead;
                    newPost.isFavorite = provider.isFavorite;
                    newPost.searchQuery = provider.searchQuery;

                    modifiedItems.add(newPost);

                    if (containsListedItem) {
                        // A filtered entry that is already stored is deleted by its stored link.
                        itemId = provider.link;
                        ((AppDatabase) container.database).searchEntryDao().deleteByLink(itemId);
                    } else {
                        modifiedItems.add(newPost);
                    }
                }
            }

            // Inserts and updates are issued as one batch each, after all entries have been
            // classified.
            if (!itemsToSave.isEmpty()) {
                ((AppDatabase) container.database).searchEntryDao().insertAll(itemsToSave);
            }

            if (!modifiedItems.isEmpty()) {
                ((AppDatabase) container.database).searchEntryDao().updateAll(modifiedItems);
            }
        }
    }
}
