/*
 * Runs a background keyword search against the configured post source and stores the hits as
 * search entries. doWork reads the query and a load-more flag from the input data. It picks
 * Blogger when both a url and a blog id are configured, and WordPress otherwise. Paging state
 * lives in the default shared preferences: a page token for Blogger and a page number for
 * WordPress. Returned posts pass through cacheBloggerPosts or cacheWordpressPosts, which turn each
 * one into a bundle, filter it, and insert the rest through the app container. The output data
 * carries either an is_has_failed flag or no_results_found.
 */
package com.normebex.app.service.modules.mub;

import app.auth.BundleConverter;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import repository.AppContainer;

import com.normebex.app.MyApplication;
import com.normebex.app.api.blogger.BloggerRestClient;
import com.normebex.app.api.blogger.model.BloggerPost;
import com.normebex.app.api.blogger.model.Item;
import com.normebex.app.api.wordpress.model.Post;
import com.normebex.app.api.wordpress.mub.WPMubRestClient;
import com.normebex.app.model.modules.mub.ModuleMub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import entities.ContentEntry;

import retrofit2.Response;

/**
 * Run by WorkManager; reads the input keys search_query (string) and is_load_more (boolean,
 * default false).
 */
public class MubPostSearchWorker extends Worker {

    public MubPostSearchWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        boolean result_is_success = true;
        try {
            // The application context must be MyApplication; any other type makes the cast throw,
            // and the catch below turns that into the generic failure.
            MyApplication myApplication = (MyApplication) context;
            AppContainer container = myApplication.getAppContainer();

            String search_query = getInputData().getString("search_query");
            boolean is_load_more = getInputData().getBoolean("is_load_more", false);
            ModuleMub moduleMub = BundleConverter.getModuleMub(context);

            // These defaults apply when no module settings exist; with an empty url and blog id
            // the WordPress branch is taken.
            String m_mub_url = "";
            String m_mub_google_blog_id = "";
            String gf_bs = "";

            String wp_mub_str_include = "";
            String wp_mub_search_order_by = "relevance";
            int wp_mub_post_per_page = 15;

            String blogger_mub_str_include = "";
            String blogger_mub_search_order_by = "relevance";
            int blogger_mub_post_per_page = 15;

            if (moduleMub != null) {
                m_mub_url = moduleMub.url;
                m_mub_google_blog_id = moduleMub.googleBlogId;
                gf_bs = RemoteConfig.getBloggerApiKey();

                // Include falls back to the empty default when unset, while the search order below
                // is taken as given.
                String wp_str_include = moduleMub.include;
                if (!TextUtils.isEmpty(wp_str_include))
                    wp_mub_str_include = wp_str_include;
                wp_mub_search_order_by = moduleMub.searchOrderBy;
                int _posts_page = moduleMub.postPerPage;
                // Page size has a floor of 15: a configured 10 becomes 15, while 25 stays 25.
                wp_mub_post_per_page = _posts_page < 15 ? 15 : _posts_page;

                // The Blogger values come from the same module fields through the same steps, so
                // they always match the WordPress ones.
                String blogger_str_include = moduleMub.include;
                if (!TextUtils.isEmpty(blogger_str_include))
                    blogger_mub_str_include = blogger_str_include;
                blogger_mub_search_order_by = moduleMub.searchOrderBy;
                int blogger_posts_page = moduleMub.postPerPage;
                blogger_mub_post_per_page = blogger_posts_page < 15 ? 15 : blogger_posts_page;
            }

            // Blogger is used when both the url and the blog id are set, WordPress otherwise
            boolean is_blogger = (!TextUtils.isEmpty(m_mub_url.trim()) && !TextUtils.isEmpty(m_mub_google_blog_id.trim()));
            if (is_blogger) {
                SharedPreferences prefs_blogger = PreferenceManager.getDefaultSharedPreferences(context);
                // Token saved from the previous page of a search; empty means no further page is
                // known.
                String next_page_token = prefs_blogger.getString("blogger_mub_next_page_token_search", "");

                Response<BloggerPost> bloggerHttpResponse = null;
                // A load-more call runs only when a token is stored, and a fresh search runs only
                // when none is; otherwise the response stays null and the work ends as the generic
                // failure. For example, a fresh search made while an old token is still stored
                // sends no request.
                if (is_load_more) {
                    if (!TextUtils.isEmpty(next_page_token))
                        bloggerHttpResponse = BloggerRestClient.getBloggerInterface().searchPost(m_mub_google_blog_id, search_query, blogger_mub_str_include, blogger_mub_search_order_by, next_page_token, blogger_mub_post_per_page, gf_bs).execute();
                } else {
                    if (TextUtils.isEmpty(next_page_token))
                        bloggerHttpResponse = BloggerRestClient.getBloggerInterface().searchPost(m_mub_google_blog_id, search_query, blogger_mub_str_include, blogger_mub_search_order_by, blogger_mub_post_per_page, gf_bs).execute();
                }

                if (bloggerHttpResponse != null && bloggerHttpResponse.isSuccessful()) {
                    boolean is_added = false;
                    BloggerPost bloggerPost = bloggerHttpResponse.body();
                    if (bloggerPost != null && bloggerPost.items != null && !bloggerPost.items.isEmpty()) {
                        String next_page_token_temp = bloggerPost.nextPageToken;
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        next_page_token = prefs.getString("blogger_mub_next_page_token_search", "");
                        // A returned token replaces the stored one when they differ ignoring case.
                        // A missing token clears the stored one, so the next load-more sends no
                        // request.
                        if (!TextUtils.isEmpty(next_page_token_temp)) {
                            if (!next_page_token.equalsIgnoreCase(next_page_token_temp))
                                PrefsStore.setBloggerMubNextPageTokenSearch(context, next_page_token_temp);
                        } else {
                            PrefsStore.setBloggerMubNextPageTokenSearch(context, "");
                        }

                        is_added = cacheBloggerPosts(container, bloggerPost.items);
                    }

                    // Reached when the body has no items or every item was filtered out. This
                    // failure carries no_results_found instead of is_has_failed, so callers can
                    // tell an empty search from an error.
                    if (!is_added) {
                        Map<String, Object> temp = new HashMap<>();
                        temp.put("no_results_found", true);
                        Data data = new Data(temp);
                        Data.toByteArrayInternal(data);
                        return new Result.Failure(data);
                    }
                } else {
                    // HTTP error codes fall through to the generic failure at the end.
                    result_is_success = false;
                }
            } else {
                int next_page = 1;
                if (is_load_more) {
                    SharedPreferences prefs_wp = PreferenceManager.getDefaultSharedPreferences(context);
                    // Page number of the last page loaded. With none stored, the default 1 makes
                    // the first load-more request page 2; a stored 3 requests page 4.
                    int _next_page = prefs_wp.getInt("wp_mub_page_number_search", 1);
                    next_page = _next_page + 1;
                }

                Response<List<Post>> listHttpResponse = WPMubRestClient.getWpMubInterface(context).searchPost(search_query, wp_mub_search_order_by, wp_mub_str_include, next_page, wp_mub_post_per_page).execute();

                if (listHttpResponse.isSuccessful()) {
                    boolean is_added = false;
                    List<Post> posts = listHttpResponse.body();
                    if (posts != null && !posts.isEmpty()) {
                        // The page number is saved only for load-more pages that returned posts.
                        // An empty page leaves it unchanged, so the next load-more asks for that
                        // same page again.
                        if (is_load_more)
                            PrefsStore.setWpMubPageNumberSearch(context, next_page);

                        is_added = cacheWordpressPosts(container, posts);
                    }
                    if (!is_added) {
                        Map<String, Object> temp = new HashMap<>();
                        temp.put("no_results_found", true);
                        Data data = new Data(temp);
                        Data.toByteArrayInternal(data);
                        return new Result.Failure(data);
                    }
                } else {
                    result_is_success = false;
                }
            }

        } catch (Exception ignored) {
            // Any exception, including network errors thrown by execute(), ends as the generic
            // failure.
            result_is_success = false;
        }

        // Both outcomes carry is_has_failed: false on success and true on failure.
        if (result_is_success == false) {
            return new Result.Failure(buildFailureData(true));
        } else {
            return new Result.Success(buildFailureData(false));
        }
    }

    /**
     * Converts Blogger items into search entries and inserts them in one batch. Returns true only
     * when at least one entry was inserted, which doWork uses to report no_results_found. An item
     * is skipped when its bundle is empty, when it is country blocked and remote config enables
     * that check for search, or when converting it throws. An empty input list returns false.
     */
    public final boolean cacheBloggerPosts(AppContainer container, List<Item> contentList) {
        boolean is_added = false;
        List<ContentEntry> entries = new ArrayList<>();
        for (Item content : contentList) {
            try {
                BaseBundle postBundle = BundleConverter.fromBloggerItem(getApplicationContext(), content, true);
                if (postBundle.isEmpty())
                    continue;

                boolean is_country_blocked = postBundle.getBoolean("is_country_blocked", false);
                if (RemoteConfig.isCheckCountryRestrictionSearch() && is_country_blocked)
                    continue;

                ContentEntry entry = new ContentEntry();
                // The Blogger item id is stored directly as the post id.
                entry.postId = content.id;
                entry.module = postBundle.getString("m_module", "");
                entry.modulePlayer = postBundle.getString("m_module_player", "");
                entry.title = postBundle.getString("title");
                entry.date = postBundle.getString("date");
                entry.dateMillis = postBundle.getLong("date_millis");
                entry.content = postBundle.getString("content");

                entry.format = postBundle.getString("format");
                entry.duration = postBundle.getString("duration");
                entry.poster = postBundle.getString("poster");
                entry.thumb = postBundle.getString("thumb");
                entry.thumbFull = postBundle.getString("thumbFull");
                entry.streamData = postBundle.getString("stream_data");
                entry.url = postBundle.getString("b_url");
                entry.categories = postBundle.getString("b_categories");
                entry.tags = postBundle.getString("b_tags");

                entry.badge1 = postBundle.getString("badge1");
                entry.badge2 = postBundle.getString("badge2");
                entry.badge3 = postBundle.getString("badge3");
                // savedAt is the current time, taken separately for each entry as it is built.
                entry.savedAt = System.currentTimeMillis();

                entries.add(entry);
            } catch (Exception ignored) {
            }
        }

        if (!entries.isEmpty()) {
            container.insertSearchEntries(entries);
            is_added = true;
        }
        return is_added;
    }

    /**
     * Same mapping and filters as cacheBloggerPosts, applied to WordPress posts. The only
     * difference is that the post id is turned into a string with String.valueOf.
     */
    public final boolean cacheWordpressPosts(AppContainer container, List<Post> postList) {
        boolean is_added = false;
        List<ContentEntry> entries = new ArrayList<>();
        for (Post content : postList) {
            try {
                BaseBundle postBundle = BundleConverter.fromWordpressPost(getApplicationContext(), content, true);
                if (postBundle.isEmpty())
                    continue;

                boolean is_country_blocked = postBundle.getBoolean("is_country_blocked", false);
                if (RemoteConfig.isCheckCountryRestrictionSearch() && is_country_blocked)
                    continue;

                ContentEntry entry = new ContentEntry();
                entry.postId = String.valueOf(content.id);
                entry.module = postBundle.getString("m_module", "");
                entry.modulePlayer = postBundle.getString("m_module_player", "");
                entry.title = postBundle.getString("title");
                entry.date = postBundle.getString("date");
                entry.dateMillis = postBundle.getLong("date_millis");
                entry.content = postBundle.getString("content");

                entry.format = postBundle.getString("format");
                entry.duration = postBundle.getString("duration");
                entry.poster = postBundle.getString("poster");
                entry.thumb = postBundle.getString("thumb");
                entry.thumbFull = postBundle.getString("thumbFull");
                entry.streamData = postBundle.getString("stream_data");
                entry.url = postBundle.getString("b_url");
                entry.categories = postBundle.getString("b_categories");
                entry.tags = postBundle.getString("b_tags");

                entry.badge1 = postBundle.getString("badge1");
                entry.badge2 = postBundle.getString("badge2");
                entry.badge3 = postBundle.getString("badge3");
                entry.savedAt = System.currentTimeMillis();

                entries.add(entry);
            } catch (Exception ignored) {
            }
        }

        if (!entries.isEmpty()) {
            container.insertSearchEntries(entries);
            is_added = true;
        }
        return is_added;
    }

    /**
     * Builds output data holding only the is_has_failed flag; doWork uses it for both success
     * (false) and failure (true).
     */
    @NonNull
    public final Data buildFailureData(boolean is_has_failed) {
        Map<String, Object> temp = new HashMap<>();
        temp.put("is_has_failed", is_has_failed);
        Data data = new Data(temp);
        Data.toByteArrayInternal(data);
        return data;
    }
}
