/*
 * Searches a list of remotely configured web sources for one query as a background WorkManager
 * job, and stores each hit as a ContentEntry. doWork checks a remote-config switch, reads
 * "search_query" from the input Data, looks up the module address and hands off to
 * searchAllSources. searchAllSources reads the source list as JSON from remote config. For each
 * source it either calls a JSON API (Blogger, WordPress or YouTube) or downloads an HTML page and
 * scrapes it with the source's CSS selectors. The save and scrape helpers turn the results into
 * ContentEntry rows and write them through the repository. The job succeeds when at least one
 * source stored something, and it reports the outcome as an "is_has_failed" flag in its output
 * Data.
 */
package com.normebex.app.service.modules.mub;

import app.auth.ActivityHelper;
import utils.AppConfig;
import app.auth.BundleConverter;
import app.auth.ConnectionChecker;
import app.auth.DateUtils2;

import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import repository.AppContainer;

import com.normebex.app.MyApplication;
import com.normebex.app.api.blogger.model.BloggerPost;
import com.normebex.app.api.wordpress.model.Post;
import com.normebex.app.api.youtube.YoutubeRestClient;
import com.normebex.app.api.youtube.model.search.SearchItem;
import com.normebex.app.api.youtube.model.search.YoutubeSearch;
import com.normebex.app.api.youtube.model.videos.Item;
import com.normebex.app.api.youtube.model.videos.Thumbnails;
import com.normebex.app.api.youtube.model.videos.Video;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.modules.ModuleConfig;
import com.normebex.app.model.modules.web.Source;
import com.normebex.app.model.modules.web.WebSearch;
import com.normebex.app.model.streaming.Server;
import com.normebex.app.model.streaming.StreamData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import entities.ContentEntry;

import okhttp3.internal.connection.RealCall;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

import org.jsoup.select.Elements;


/**
 * @noinspection ExtractMethodRecommender
 */
public class MubPostSearchWebWorker extends Worker
{
    /**
     * Context given by the worker factory. searchAllSources uses it for the region code and user
     * agent, while the save helpers call getApplicationContext() instead.
     */
    public final Context context;
    /** The remote switch and sources of the web search, and the module whose address hits link to. */
    public String flagKey = "is_search_mub_web";
    /**
     * These keys are public and non-final, so a subclass or caller can point the same worker at
     * another switch, source list and module.
     */
    public String jsonKey = "mub_web_search_json";
    public String moduleKey = "MUB";

    /**
     * doWork does not use the stored field. It casts getApplicationContext() to MyApplication, so
     * any other application class makes the cast throw, and the job fails.
     */
    public MubPostSearchWebWorker( @NonNull Context context, @NonNull WorkerParameters params )
    {
        super(context, params);
        this.context = context;
    }

    /**
     * Returns failure with is_has_failed=true when the switch is off, when no source stored
     * anything, or when any exception escapes. Only success carries false. WorkManager does not
     * retry a failure result.
     */
    @NonNull
    @Override
    public final Result doWork()
    {
        if ( !FirebaseRemoteConfig.getInstance().getBoolean(flagKey) )
        {
            return Result.failure(buildResultData(true));
        }

        try
        {
            final Context context = getApplicationContext();
            // container() lets a subclass redirect where hits are written. By default it passes
            // the app's repository through unchanged.
            AppContainer repository = container(((MyApplication) context).getRepository());

            // Read straight from the job's input under "search_query". Nothing here checks it for
            // null or empty before the per-source processing.
            String searchQuery = getInputData().getString("search_query");

            ModuleConfig module = BundleConverter.getModule(context, moduleKey);
            // Without a module config, the default address for scraped hits is empty. A scraped
            // source with its own valid trafficUrl can replace it.
            String trafficUrl = (module != null) ? module.url : "";
            if ( !searchAllSources(repository, trafficUrl, searchQuery) )
            {
                return Result.failure(buildResultData(true));
            }
        }
        catch ( Exception e )
        {
            return Result.failure(buildResultData(true));
        }

        return Result.success(buildResultData(false));
    }

    /** Where the hits are stored: the app's container (the Mub search table). */
    protected AppContainer container( AppContainer app )
    {
        return app;
    }

    /**
     * Tries every source in order and never stops early. An exception or an empty result from one
     * source is swallowed, and the loop moves on to the next. Returns true if at least one source
     * saved an entry. mubUrl is reassigned inside the loop, so a scraped source's trafficUrl
     * persists for the later scraped sources.
     */
    public final boolean searchAllSources( AppContainer repository, String mubUrl, String searchQuery )
    {
        boolean hasSuccessfulSource = false;

        final String json = FirebaseRemoteConfig.getInstance().getString(jsonKey);
        // If the JSON does not yield an object with a sources list, the loop header throws outside
        // the per-source try. The whole search then ends in doWork's catch as a failure.
        final WebSearch webSearch = new Gson().fromJson(json, WebSearch.class);
        final String query = searchQuery;
        for ( Source source : webSearch.sources )
        {
            try
            {
                // Each source starts from the query as given, not from an earlier source's changes.
                searchQuery = query;
                if ( source == null )
                {
                    continue;
                }

                // Skips sources that lack a search URL template and sources flagged
                // isSearchWithWebView. Neither counts toward success.
                if ( source.searchUrl == null || TextUtils.isEmpty(source.searchUrl) || source.isSearchWithWebView )
                {
                    continue;
                }

                // Each non-empty entry of removeChars is deleted everywhere in the query; for
                // example, removeChars ["'"] turns "don't stop" into "dont stop". If an error
                // occurs midway, it is swallowed, and the query keeps the removals already
                // applied.
                if ( source.removeChars != null )
                {
                    try
                    {
                        if ( !source.removeChars.isEmpty() )
                        {
                            for ( String char_ : source.removeChars )
                            {
                                if ( !TextUtils.isEmpty(char_) && searchQuery.contains(char_) )
                                {
                                    searchQuery = searchQuery.replace(char_, "");
                                }
                            }
                        }
                    }
                    catch ( Exception ignored )
                    {
                        // ignored
                    }
                }

                if ( source.replaceSpace != null && !TextUtils.isEmpty(source.replaceSpace) )
                {
                    // Runs after the removals, so a removal can never strip the replacement. For
                    // example, replaceSpace "+" turns "dont stop" into "dont+stop".
                    searchQuery = searchQuery.replace(" ", source.replaceSpace);
                }

                // Percent-encodes the query except for the listed characters. A "+" inserted by
                // replaceSpace, or an existing %xx escape, therefore reaches the URL unchanged.
                final String cleanQuery = Uri.encode(searchQuery, "@=&*+-_.,:!?()/~'%");
                // A case-insensitive match on Blogger, WordPress or YouTube takes the JSON API
                // branch. Any other value, including empty, takes the HTML scraping branch.
                final String nativeApi = !TextUtils.isEmpty(source._native) ? source._native : "";
                final Context context = this.context;

                if ( nativeApi.equalsIgnoreCase("Blogger") || nativeApi.equalsIgnoreCase("WordPress") || nativeApi.equalsIgnoreCase("YouTube") )
                {
                    final Bundle bundle = new Bundle();
                    bundle.putStringArrayList("headers", source.headers);
                    // The source's raw header strings travel to ConnectionChecker in a bundle
                    // under "headers" so that the client is built with them. The one-request
                    // dispatcher limit governs only asynchronous calls, and executeRequest runs
                    // synchronously.
                    final OkHttpClient client = ConnectionChecker.createClientFromArgs(bundle);
                    client.dispatcher().setMaxRequests(1);

                    if ( nativeApi.equalsIgnoreCase("Blogger") )
                    {
                        final String apiKey = AppConfig.getBloggerMubApiKey();
                        // The template receives two %s arguments in order: the encoded query, then
                        // the API key. A template that needs more arguments throws, and the source
                        // is skipped.
                        final Response response = executeRequest(client, String.format(source.searchUrl, cleanQuery, apiKey));
                        if ( !response.isSuccessful() )
                        {
                            // Failed responses are closed explicitly before moving on. On success,
                            // reading the body with string() consumes and closes it.
                            response.close();
                            continue;
                        }

                        // requireNonNull turns a missing body into an exception. The per-source
                        // catch then skips the source.
                        final String body = Objects.requireNonNull(response.body()).string();
                        final BloggerPost bloggerPost = new Gson().fromJson(body, BloggerPost.class);
                        if ( bloggerPost == null )
                        {
                            continue;
                        }
                        if ( bloggerPost.items == null || bloggerPost.items.isEmpty() )
                        {
                            continue;
                        }
                        // This source counts as successful only when at least one post survived
                        // conversion and was inserted. Every continue above leaves
                        // hasSuccessfulSource unchanged.
                        if ( !saveBloggerPosts(repository, bloggerPost.items) )
                        {
                            continue;
                        }
                    }
                    else if ( nativeApi.equalsIgnoreCase("WordPress") )
                    {
                        final Response response = executeRequest(client, String.format(source.searchUrl, cleanQuery));
                        if ( !response.isSuccessful() )
                        {
                            response.close();
                            continue;
                        }

                        final String body = Objects.requireNonNull(response.body()).string();
                        // PostListTypeToken supplies the full generic type List<Post>, so Gson
                        // builds Post objects rather than generic maps.
                        final Type type = new PostListTypeToken().getType();
                        final List<Post> postList = new Gson().fromJson(body, type);
                        if ( postList == null || postList.isEmpty() )
                        {
                            continue;
                        }
                        if ( !saveWordPressPosts(repository, postList) )
                        {
                            continue;
                        }
                    }
                    else if ( nativeApi.equalsIgnoreCase("YouTube") )
                    {
                        final String apiKey = AppConfig.getApiAndroidDeveloperKey();
                        final String searchUrl;
                        // A template containing "regionCode=%s" takes three arguments in the order
                        // query, region, key; for example, device country "DE" fills
                        // regionCode=DE. Without that marker the template takes only the query and
                        // the key.
                        if ( source.searchUrl.contains("regionCode=%s") )
                        {
                            String regionCode = ActivityHelper.getCountryCode(context);
                            if ( TextUtils.isEmpty(regionCode) )
                            {
                                // Falls back to "US" when the device reports no country code.
                                regionCode = "US";
                            }
                            searchUrl = String.format(source.searchUrl, cleanQuery, regionCode, apiKey);
                        }
                        else
                        {
                            searchUrl = String.format(source.searchUrl, cleanQuery, apiKey);
                        }
                        final Response response = executeRequest(client, searchUrl);
                        if ( !response.isSuccessful() )
                        {
                            response.close();
                            continue;
                        }

                        final String body = Objects.requireNonNull(response.body()).string();
                        YoutubeSearch youtubeSearch = new Gson().fromJson(body, YoutubeSearch.class);
                        if ( youtubeSearch == null )
                        {
                            continue;
                        }

                        // Keeps only search items whose id has a non-empty videoId. Other result
                        // kinds drop out here, and a source with no such items is skipped.
                        final ArrayList<String> videoIds = new ArrayList<>();
                        if ( youtubeSearch.items != null && !youtubeSearch.items.isEmpty() )
                        {
                            for ( SearchItem item : youtubeSearch.items )
                            {
                                if ( item.id != null )
                                {
                                    String id = item.id.videoId;
                                    if ( !TextUtils.isEmpty(id) )
                                    {
                                        videoIds.add(id);
                                    }
                                }
                            }
                        }

                        if ( videoIds.isEmpty() )
                        {
                            continue;
                        }

                        // Joins the ids with commas, so [a1, b2] becomes "a1,b2" and one details
                        // request covers every hit. This second call goes through the shared
                        // YouTube Retrofit client, not the source's OkHttp client and headers.
                        final String ids = TextUtils.join(",", videoIds);
                        final retrofit2.Response<Video> youtubeResponse = YoutubeRestClient.getYoutubeInterface().getVideoDetails(ids, apiKey).execute();
                        if ( !youtubeResponse.isSuccessful() )
                        {
                            continue;
                        }

                        final Video video = youtubeResponse.body();
                        if ( video == null )
                        {
                            continue;
                        }
                        if ( !saveYoutubeVideos(repository, video) )
                        {
                            continue;
                        }
                    }
                }
                else
                {
                    // Scraping templates take a single argument, the encoded query.
                    final String searchUrl = String.format(source.searchUrl, cleanQuery);
                    final String noCookieUA = AppConfig.getUserAgent(context);
                    // parseHeaders returns null when no usable header exists. fetchPage then takes
                    // its plain path, which uses only the default user agent.
                    final HashMap<String, String> headers = parseHeaders(source.headers);

                    final Document document = fetchPage(searchUrl, noCookieUA, headers);

                    // source.root selects the first matching container, and source.list then
                    // selects the result items within it. A missing container or an empty item
                    // list skips the source.
                    final Element baseDoc = document.selectFirst(source.root);
                    if ( baseDoc == null )
                    {
                        continue;
                    }

                    final Elements elements = baseDoc.select(source.list);
                    if ( elements.isEmpty() )
                    {
                        continue;
                    }

                    // A valid traffic URL also applies to the sources that follow
                    if ( !TextUtils.isEmpty(source.trafficUrl) && source.trafficUrl.startsWith("http") )
                    {
                        mubUrl = source.trafficUrl;
                    }
                    // A scraped source counts as successful when at least one element produced an
                    // insert result.
                    final ArrayList<Long> insertedIds = scrapeItems(repository, source, elements, mubUrl);
                    if ( insertedIds.isEmpty() )
                    {
                        continue;
                    }
                }

                // Reached only when a branch falls through without a continue, which means this
                // source stored at least one entry.
                hasSuccessfulSource = true;
            }
            catch ( Exception e )
            {
                // ignored
            }
        }

        return hasSuccessfulSource;
    }

    /**
     * Builds one ContentEntry per video-details item and inserts the kept ones in a single batch.
     * An error in one item, such as a missing snippet, drops only that item. Returns true only if
     * something was inserted. Unlike the other save helpers, it is static and builds the module,
     * player and stream data itself rather than through BundleConverter.
     */
    public static boolean saveYoutubeVideos( AppContainer repository, Video video )
    {
        final ArrayList<ContentEntry> contentList = new ArrayList<>();

        List<Item> items = video.items;
        if ( items != null && !items.isEmpty() )
        {
            for ( Item item : items )
            {
                try
                {
                    String id = item.id;
                    String title = item.snippet.title;
                    String date = item.snippet.publishedAt;
                    long timeStamp = DateUtils2.parseDateMillis(date, true);
                    // The stored url is the short watch link. The playable address in the stream
                    // data is the configured embed URL with the id filled in.
                    String content = String.format("https://youtu.be/%s", id);
                    String videoUrl = String.format(Locale.US, AppConfig.getYoutubeEmbedNoCookieUrl(), id);
                    String format = "video";

                    boolean isLive = false;
                    String liveBroadcastContent = item.snippet.liveBroadcastContent;
                    if ( !TextUtils.isEmpty(liveBroadcastContent) && liveBroadcastContent.equalsIgnoreCase("live") )
                    {
                        isLive = true;
                    }

                    String channelId = "";
                    if ( !TextUtils.isEmpty(item.snippet.channelId) )
                    {
                        channelId = item.snippet.channelId;
                    }

                    // A live item that has a channel id plays the channel's live embed. Without a
                    // channel id it keeps the per-video embed URL.
                    if ( isLive && !TextUtils.isEmpty(channelId) )
                    {
                        videoUrl = String.format(Locale.US, AppConfig.getYoutubeEmbedLiveUrl(), channelId);
                    }

                    String thumbFull = "";
                    Thumbnails thumbnails = item.snippet.thumbnails;
                    // Takes the largest available thumbnail in the order maxres, standard, high.
                    // If none of these exist, thumb and thumbFull stay empty.
                    if ( thumbnails != null )
                    {
                        if ( thumbnails.maxres != null )
                        {
                            thumbFull = thumbnails.maxres.url;
                        }
                        else if ( thumbnails.standard != null )
                        {
                            thumbFull = thumbnails.standard.url;
                        }
                        else if ( thumbnails.high != null )
                        {
                            thumbFull = thumbnails.high.url;
                        }
                    }

                    StreamData streamData = new StreamData();
                    streamData.title = title;
                    streamData.module = "MUB";
                    streamData.format = format;

                    ArrayList<Server> serverList = new ArrayList<>();
                    Server server = new Server();
                    server.fbId = "YT";
                    server.title = title;
                    server.player = "YT";
                    server.url = videoUrl;
                    serverList.add(server);
                    streamData.servers = serverList;

                    // serializeNulls writes unset StreamData fields as explicit null keys instead
                    // of dropping them from stream_data.
                    final GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.serializeNulls();

                    String stream_data = gsonBuilder.create().toJson(streamData);
                    // The player comes from the single server built above, so it is always "YT".
                    String module_player = serverList.get(0).player;

                    ContentEntry content_ = new ContentEntry();
                    content_.postId = id;
                    content_.module = "MUB";
                    content_.modulePlayer = module_player;
                    content_.title = title;
                    content_.date = date;
                    content_.dateMillis = timeStamp;
                    content_.format = format;
                    content_.thumb = thumbFull;
                    content_.thumbFull = thumbFull;
                    content_.streamData = stream_data;
                    content_.url = content;
                    content_.savedAt = System.currentTimeMillis();

                    // Only live broadcasts are stored
                    if ( isLive )
                    {
                        contentList.add(content_);
                    }
                }
                catch ( Exception e )
                {
                    // ignored
                }
            }
        }

        if ( !contentList.isEmpty() )
        {
            repository.insertEntries(contentList);
            return true;
        }

        return false;
    }

    /**
     * Converts each Blogger item through BundleConverter.fromBloggerItem into a bundle of fields
     * and copies those fields into a ContentEntry. All entries are then inserted in one batch.
     * Empty bundles are skipped, and so are items whose conversion throws. Country-blocked posts
     * are also skipped whenever AppConfig enables the restriction check for search. Returns true
     * only when something was inserted.
     */
    public final boolean saveBloggerPosts( AppContainer repository, List<com.normebex.app.api.blogger.model.Item> bloggerPosts )
    {
        final ArrayList<ContentEntry> contentList = new ArrayList<>();
        for ( com.normebex.app.api.blogger.model.Item item : bloggerPosts )
        {
            try
            {
                final BaseBundle action = BundleConverter.fromBloggerItem(getApplicationContext(), item, true);
                if ( action.isEmpty() )
                {
                    continue;
                }

                // A bundle without the flag counts as not blocked.
                boolean isCountryBlocked = action.getBoolean("is_country_blocked", false);
                if ( AppConfig.isCheckCountryRestrictionSearch() && isCountryBlocked )
                {
                    continue;
                }

                String title = action.getString("title");

                ContentEntry content = new ContentEntry();
                // The post id comes from the API item itself, not from the converted bundle.
                content.postId = item.id;
                content.module = action.getString("m_module", "");
                content.modulePlayer = action.getString("m_module_player", "");
                content.title = title;
                content.date = action.getString("date");
                content.dateMillis = action.getLong("date_millis");
                content.content = action.getString("content");
                content.format = action.getString("format");
                content.duration = action.getString("duration");
                content.poster = action.getString("poster");
                content.thumb = action.getString("thumb");
                content.thumbFull = action.getString("thumbFull");
                content.streamData = action.getString("stream_data");
                content.url = action.getString("b_url");
                content.categories = action.getString("b_categories");
                content.tags = action.getString("b_tags");
                content.badge1 = action.getString("badge1");
                content.badge2 = action.getString("badge2");
                content.badge3 = action.getString("badge3");
                content.savedAt = System.currentTimeMillis();

                contentList.add(content);
            }
            catch ( Exception e )
            {
                // ignored
            }
        }

        if ( !contentList.isEmpty() )
        {
            repository.insertEntries(contentList);
            return true;
        }

        return false;
    }

    /**
     * Follows the same flow as saveBloggerPosts but converts through fromWordPressPost. The
     * numeric post id is stored as text, so 42 becomes "42".
     */
    public final boolean saveWordPressPosts( AppContainer repository, List<Post> postList )
    {
        final ArrayList<ContentEntry> contentList = new ArrayList<>();
        for ( Post post : postList )
        {
            try
            {
                final BaseBundle action = BundleConverter.fromWordPressPost(getApplicationContext(), post, true);
                if ( action.isEmpty() )
                {
                    continue;
                }

                boolean isCountryBlocked = action.getBoolean("is_country_blocked", false);
                if ( AppConfig.isCheckCountryRestrictionSearch() && isCountryBlocked )
                {
                    continue;
                }

                ContentEntry content = new ContentEntry();
                content.postId = String.valueOf(post.id);
                // Missing module keys default to empty strings. Other missing keys leave null
                // fields, and date_millis becomes 0, following the BaseBundle getter defaults.
                content.module = action.getString("m_module", "");
                content.modulePlayer = action.getString("m_module_player", "");
                content.title = action.getString("title");
                content.date = action.getString("date");
                content.dateMillis = action.getLong("date_millis");
                content.content = action.getString("content");
                content.format = action.getString("format");
                content.duration = action.getString("duration");
                content.poster = action.getString("poster");
                content.thumb = action.getString("thumb");
                content.thumbFull = action.getString("thumbFull");
                content.streamData = action.getString("stream_data");
                content.url = action.getString("b_url");
                content.categories = action.getString("b_categories");
                content.tags = action.getString("b_tags");
                content.badge1 = action.getString("badge1");
                content.badge2 = action.getString("badge2");
                content.badge3 = action.getString("badge3");
                content.savedAt = System.currentTimeMillis();

                contentList.add(content);
            }
            catch ( Exception e )
            {
                // ignored
            }
        }

        if ( !contentList.isEmpty() )
        {
            repository.insertEntries(contentList);
            return true;
        }

        return false;
    }

    /**
     * For each list element, extracts the title, link and poster with the source's CSS selectors.
     * It merges them into a fresh StreamData parsed from the source's template and inserts one
     * ContentEntry per element, returning the insert results. Elements without an absolute http(s)
     * link are skipped, and an exception inside one element skips only that element.
     */
    public final ArrayList<Long> scrapeItems( AppContainer repository, Source source, Elements elements, String trafficUrl )
    {
        final ArrayList<Long> insertedIds = new ArrayList<>();

        for ( Element element : elements )
        {
            try
            {
                String title = "";
                if ( !TextUtils.isEmpty(source.title) )
                {
                    Elements titleElements = element.select(source.title);
                    if ( !titleElements.isEmpty() )
                    {
                        // The first matching node with non-empty text wins, with its title
                        // attribute as fallback. If no node yields text, the title ends up empty.
                        for ( Element _element : titleElements )
                        {
                            if ( _element != null )
                            {
                                title = _element.text().trim();
                                if ( TextUtils.isEmpty(title) )
                                {
                                    title = _element.attr("title").trim();
                                }
                                if ( !TextUtils.isEmpty(title) )
                                {
                                    break;
                                }
                            }
                        }
                    }
                }

                String postId = "";
                String postUrl = "";
                if ( !TextUtils.isEmpty(source.url) )
                {
                    Elements linkElements = element.select(source.url);
                    if ( !linkElements.isEmpty() )
                    {
                        for ( Node _element : linkElements )
                        {
                            if ( _element != null )
                            {
                                // href keeps the raw attribute for use as the post id, while
                                // abs:href resolves it against the page URL. For example, a
                                // relative "/watch/7" becomes an absolute link on the page's host.
                                postId = _element.attr("href").trim();
                                postUrl = _element.attr("abs:href").trim();
                                if ( !TextUtils.isEmpty(postUrl) )
                                {
                                    break;
                                }
                            }
                        }
                    }
                }

                String poster = "";
                if ( !TextUtils.isEmpty(source.thumb) )
                {
                    Elements posterElements = element.select(source.thumb);
                    if ( !posterElements.isEmpty() )
                    {
                        for ( Node _element : posterElements )
                        {
                            if ( _element != null )
                            {
                                // abs:src resolves the image source against the page. The data-src
                                // fallback is taken raw and is not made absolute.
                                poster = _element.attr("abs:src").trim();
                                if ( TextUtils.isEmpty(poster) )
                                {
                                    poster = _element.attr("data-src").trim();
                                }
                                if ( !TextUtils.isEmpty(poster) )
                                {
                                    break;
                                }
                            }
                        }
                    }
                }

                String format = "video";

                // source.streamData must be StreamData JSON with at least one server. If it is
                // null, unparsable or has no servers, the element throws and is skipped.
                StreamData streamData = new Gson().fromJson(source.streamData, StreamData.class);
                streamData.title = title;

                // Empty or relative links fail this test, so an element is skipped when abs:href
                // could not resolve it.
                boolean isStreamUrlValid = postUrl.startsWith("https://") || postUrl.startsWith("http://");
                if ( !isStreamUrlValid )
                {
                    continue;
                }

                // Only the first server receives the scraped link. Any further servers in the
                // template keep their configured URLs.
                streamData.servers.get(0).url = postUrl;
                streamData.module = "MUB";
                streamData.poster = poster;
                streamData.thumb = poster;
                streamData.thumbAlt = poster;

                final GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.serializeNulls();

                String stream_data = gsonBuilder.create().toJson(streamData);
                String player = streamData.servers.get(0).player;

                ContentEntry content_ = new ContentEntry();
                // Uses the raw href as the id when present, otherwise the absolute link. The url
                // field holds the traffic address, not the post link.
                content_.postId = !TextUtils.isEmpty(postId) ? postId : postUrl;
                content_.module = "MUB";
                content_.modulePlayer = player;
                content_.title = title;
                content_.format = format;
                content_.poster = poster;
                content_.thumb = poster;
                content_.thumbFull = poster;
                content_.streamData = stream_data;
                content_.url = trafficUrl;
                content_.savedAt = System.currentTimeMillis();

                // Each element is inserted as soon as it is built, so earlier inserts remain even
                // if a later element fails.
                long insertedId = repository.insertEntry(content_);
                insertedIds.add(insertedId);
            }
            catch ( Exception e )
            {
                // ignored
            }
        }

        return insertedIds;
    }

    /**
     * Downloads and parses the page with jsoup, following redirects, with a timeout of 120 s
     * (120000 ms). Connection errors, timeouts and HTTP error statuses surface as IOException to
     * the caller's per-source catch. With custom headers, the given user agent is applied only
     * when the map has no "User-Agent" key.
     */
    public final Document fetchPage( String url, String userAgent, HashMap<String, String> headers ) throws IOException
    {
        if ( headers != null && !headers.isEmpty() )
        {
            final Connection connection = Jsoup.connect(url);
            connection.headers(headers);
            connection.followRedirects(true);
            connection.timeout((int) TimeUnit.SECONDS.toMillis(120));
            if ( !headers.containsKey("User-Agent") )
            {
                connection.userAgent(userAgent);
            }
            return connection.get();
        }

        final Connection connection = Jsoup.connect(url);
        connection.userAgent(userAgent);
        connection.followRedirects(true);
        connection.timeout((int) TimeUnit.SECONDS.toMillis(120));
        return connection.get();
    }

    /**
     * Wraps the flag under "is_has_failed" in WorkManager Data, so observers of the job's output
     * can read whether it failed.
     */
    public final Data buildResultData( boolean isFailure )
    {
        Map<String, Object> map = new HashMap<>();
        map.put("is_has_failed", isFailure);

        Data result = new Data(map);
        Data.toByteArrayInternal(result);
        return result;
    }

    /**
     * Runs the GET request synchronously on the worker's own thread. A string that HttpUrl cannot
     * parse as an http or https URL yields null, and requireNonNull then throws, which skips the
     * source. The caller owns the returned Response and must close it or read its body.
     */
    public final Response executeRequest( OkHttpClient client, String url ) throws IOException
    {
        Request.Builder builder = new Request.Builder();
        HttpUrl httpUrl = HttpUrl.parse(url);
        Objects.requireNonNull(httpUrl);
        builder.url(httpUrl);
        Request request = builder.build();

        RealCall call = new RealCall(client, request, false);
        return call.execute();
    }

    /**
     * Turns "Name: value" strings into a map by splitting at the first colon and trimming both
     * sides; for example, "X-Time: 10:30" gives X-Time mapped to "10:30". Empty strings and
     * strings without a colon are ignored, and a repeated name keeps its last value. Returns null
     * rather than an empty map when nothing usable remains.
     */
    public final HashMap<String, String> parseHeaders( ArrayList<String> headers )
    {
        try
        {
            final HashMap<String, String> map = new HashMap<>();
            if ( headers != null && !headers.isEmpty() )
            {
                for ( String header : headers )
                {
                    if ( !TextUtils.isEmpty(header) && header.contains(":") )
                    {
                        String[] split = header.split(":", 2);
                        map.put(split[0].trim(), split[1].trim());
                    }
                }
                if ( !map.isEmpty() )
                {
                    return map;
                }
            }
        }
        catch ( Exception ignored )
        {
            // ignored
        }
        return null;
    }
}
