/*
 * Fetches posts related to one post and stores them in the related-post table. The source is
 * Blogger when the configured sub-module has both a URL and a blog id; otherwise it is the
 * WordPress API. Work input gives the post id, category ids, tag ids and a load-more flag. A fresh
 * load empties the table and requests the first page. Load-more reads the Blogger page token or
 * the WordPress page number from default shared preferences, and the worker writes it back after a
 * successful fetch. Each fetched post becomes a bundle through BundleConverter and then a
 * PostRecord, and every failure path returns the is_has_failed output.
 */
package com.normebex.app.service.modules.mav;

import app.auth.BundleConverter;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import android.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import repository.AppContainer;

import com.normebex.app.MyApplication;
import com.normebex.app.api.blogger.BloggerRestClient;
import com.normebex.app.api.blogger.model.BloggerPost;
import com.normebex.app.api.blogger.model.Item;
import com.normebex.app.api.wordpress.mav.WPMavRestClient;
import com.normebex.app.api.wordpress.model.Post;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.modules.mav.SubModuleMav;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import entity.PostRecord;

import retrofit2.Response;

public class MavPostRelatedWorker extends Worker {

    public MavPostRelatedWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        HashMap<String, Object> map = new HashMap<>();
        // Built once before the try so every failure return carries the same output data: an empty
        // map plus is_has_failed set to true.
        Data errorData = new Data.Builder().putAll(map).putBoolean("is_has_failed", true).build();
        try {
            boolean isFromBlogger = false;
            String url = "";
            String blogId = "";
            // These defaults apply when no sub-module is configured: ten posts per page, date
            // order, no include or exclude filter, and the WordPress path, because isFromBlogger
            // stays false.
            int postPerPage = 10;
            String include = "";
            String exclude = "";
            String orderBy = "date";
            // The application context is cast to MyApplication; if that cast or anything later
            // throws, the catch below turns it into a failure result.
            AppContainer repo = ((MyApplication) context).getRepository();
            // These input keys may be absent, giving null; a null categoryIds skips the Blogger
            // category trimming below.
            String postId = getInputData().getString("post_id");
            String categoryIds = getInputData().getString("is_post_categories");
            String tagIds = getInputData().getString("is_post_tags");
            boolean isLoadMore = getInputData().getBoolean("is_load_more", false);
            String apiKey = "";
            SubModuleMav subModule = BundleConverter.getMavSubModule(context);
            if (subModule != null) {
                url = subModule.url;
                blogId = subModule.googleBlogId;
                apiKey = RemoteConfig.getBloggerMavApiKey();
                // Blogger is used only when both the URL and the blog id are non-empty; one empty
                // value sends the request to WordPress.
                isFromBlogger = !TextUtils.isEmpty(url) && !TextUtils.isEmpty(blogId);

                int min = 10;
                // for blogger only
                int limit = 2; // max 2 if blogger
                orderBy = subModule.relatedOrderBy;
                postPerPage = subModule.relatedPerPage;
                // The configured page size is raised to at least ten: a configured 4 becomes 10,
                // while 25 stays 25.
                postPerPage = Math.max(postPerPage, min);
                include = subModule.include;
                exclude = subModule.exclude;
                // exclusion is not applied when filtering by tags
                if (TextUtils.isEmpty(exclude) || !TextUtils.isEmpty(tagIds)) {
                    exclude = "";
                }

                // Trimming runs only for Blogger and only when more than one category id is given;
                // a single id without a comma passes through unchanged.
                if (isFromBlogger && categoryIds != null && categoryIds.contains(",")) {
                    String[] catIds = categoryIds.split(",");

                    ArrayList<String> tempCatIds = new ArrayList<>(Arrays.asList(catIds));

                    // A single include id is dropped from the candidates, while a comma-separated
                    // include is left alone; ArrayList.remove(Object) removes only the first equal
                    // entry.
                    if (!TextUtils.isEmpty(include) && !include.contains(",") && !tempCatIds.isEmpty()) {
                        // for blogger only
                        tempCatIds.remove(include);
                    }
                    // This reads subModule.exclude directly rather than the local exclude, which
                    // may have been blanked for tags, so Blogger category exclusion still applies
                    // when tags are given.
                    if (!TextUtils.isEmpty(subModule.exclude)) {
                        String[] excItem;
                        if (subModule.exclude.contains(",")) {
                            excItem = subModule.exclude.split(",");
                        } else {
                            excItem = new String[]{subModule.exclude};
                        }
                        for (String item : excItem) {
                            if (!tempCatIds.isEmpty()) {
                                tempCatIds.remove(item);
                            }
                        }
                    }
                    // Example: categories "a,b,c,d", include "a" and exclude "c" leave [b,d],
                    // which fits the limit, so the result is "b,d"; "a,b,c,d,e" with include "a"
                    // and no exclude leaves [b,c,d,e], cut to "b,c".
                    if (tempCatIds.size() > limit) {
                        tempCatIds = new ArrayList<>(tempCatIds.subList(0, limit));
                    }
                    categoryIds = TextUtils.join(",", tempCatIds);
                }

            }
            String nextPageToken;
            int page;
            if (isFromBlogger) {
                BloggerPost post;
                Response<BloggerPost> resp;
                // On load-more with no stored token, resp stays null and the worker returns
                // failure, so callers get no further Blogger pages.
                if (isLoadMore) {
                    SharedPreferences prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
                    nextPageToken = prefs.getString("blogger_mav_next_page_token_related", "");
                    if (!TextUtils.isEmpty(nextPageToken)) {
                        resp = BloggerRestClient.getBloggerInterface().getPostsByCategories(blogId, categoryIds, orderBy, nextPageToken, postPerPage, apiKey).execute();
                    } else {
                        resp = null;
                    }
                } else {
                    ((AppDatabase) repo.database).relatedPostDao().deleteAll();
                    resp = BloggerRestClient.getBloggerInterface().getPostsByCategories(blogId, categoryIds, orderBy, postPerPage, apiKey).execute();
                }

                if (resp == null || !resp.isSuccessful()) {
                    return Result.failure(errorData);
                }
                post = resp.body();
                if (post == null || post.items == null || post.items.isEmpty()) {
                    return Result.failure(errorData);
                }
                // The token is rewritten only when it differs from the stored one, and a missing
                // next token clears it, so the next load-more finds it empty and fails.
                nextPageToken = post.nextPageToken;
                SharedPreferences prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
                String pageToken = prefs.getString("blogger_mav_next_page_token_related", "");
                if (!TextUtils.isEmpty(nextPageToken)) {
                    if (!pageToken.equalsIgnoreCase(nextPageToken)) {
                        PrefsStore.setBloggerMavNextPageTokenRelated(context, nextPageToken);
                    }
                } else {
                    // no more next page
                    PrefsStore.setBloggerMavNextPageTokenRelated(context, "");
                }

                saveBloggerItems(repo, post.items);
            } else {
                if (isLoadMore) {
                    SharedPreferences prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
                    // The stored page defaults to 1, so the first load-more asks for page 2; the
                    // stored number is written only on load-more, after a non-empty response.
                    page = prefs.getInt("wp_mav_page_number_related", 1);
                    page++;
                } else {
                    // Like the Blogger path, a fresh load clears the related table first.
                    ((AppDatabase) repo.database).relatedPostDao().deleteAll();
                    page = 1;
                }
                Response<List<Post>> resp;
                // One of four WordPress endpoints is picked by whether tag ids and an exclude list
                // are present; all four take the current post id, categories, order, page and page
                // size.
                if (!TextUtils.isEmpty(tagIds)) {
                    // TAG
                    if (!TextUtils.isEmpty(exclude)) {
                        // EXC
                        resp = WPMavRestClient.getWpInterface(context).getRelatedWpPostsByTagsAndCategoryExclude(tagIds, postId, categoryIds, exclude, orderBy, page, postPerPage).execute();
                    } else {
                        // no EXC
                        resp = WPMavRestClient.getWpInterface(context).getRelatedWpPostsByTags(tagIds, postId, categoryIds, orderBy, page, postPerPage).execute();
                    }
                } else {
                    // no TAG
                    if (!TextUtils.isEmpty(exclude)) {
                        // EXC
                        resp = WPMavRestClient.getWpInterface(context).getRelatedWpPostsCategoryExclude(postId, categoryIds, exclude, orderBy, page, postPerPage).execute();
                    } else {
                        // no EXC
                        resp = WPMavRestClient.getWpInterface(context).getRelatedWpPosts(postId, categoryIds, orderBy, page, postPerPage).execute();
                    }
                }
                // On this path resp is always set by one of the four calls, so no null check is
                // needed before isSuccessful.
                if (!resp.isSuccessful()) {
                    return Result.failure(errorData);
                }
                List<Post> posts = resp.body();
                if (posts == null || posts.isEmpty()) {
                    return Result.failure(errorData);
                }
                // Saving the page only after a non-empty response keeps a failed or empty page
                // from advancing the counter, so the same page is retried next time.
                if (isLoadMore) {
                    PrefsStore.setWpMavPageNumberRelated(context, page);
                }

                saveWpPosts(repo, posts);
            }
        } catch (Exception e) {
            return Result.failure(errorData);
        }
        return Result.success();
    }

    /**
     * Converts Blogger items to PostRecords and inserts them in one batch. Each item is wrapped in
     * its own try, so one bad item is skipped without losing the rest. insertAll runs only when at
     * least one item survives.
     */
    public final void saveBloggerItems(AppContainer repo, List<Item> items) {
        List<PostRecord> posts = new ArrayList<>();
        for (Item item : items) {
            try {
                BaseBundle bundle = BundleConverter.itemToBundle(getApplicationContext(), item, true);
                // Items whose bundle is empty or flagged is_country_blocked are left out of the
                // table.
                if (bundle.isEmpty() || bundle.getBoolean("is_country_blocked", false)) continue;
                PostRecord postRecord = new PostRecord();
                postRecord.id = item.id;
                postRecord.module = bundle.getString("m_module", "");
                postRecord.modulePlayer = bundle.getString("m_module_player", "");
                postRecord.title = bundle.getString("title");
                postRecord.date = bundle.getString("date");
                postRecord.dateMillis = bundle.getLong("date_millis");
                postRecord.content = bundle.getString("content");
                postRecord.format = bundle.getString("format");
                postRecord.duration = bundle.getString("duration");
                postRecord.poster = bundle.getString("poster");
                postRecord.thumb = bundle.getString("thumb");
                postRecord.thumbFull = bundle.getString("thumbFull");
                postRecord.streamData = bundle.getString("stream_data");
                postRecord.bUrl = bundle.getString("b_url");
                postRecord.bCategories = bundle.getString("b_categories");
                postRecord.bTags = bundle.getString("b_tags");
                postRecord.badge1 = bundle.getString("badge1");
                postRecord.badge2 = bundle.getString("badge2");
                postRecord.badge3 = bundle.getString("badge3");
                // The timestamp is the insertion time, separate from the post's own date and
                // date_millis.
                postRecord.timestamp = System.currentTimeMillis();
                posts.add(postRecord);
            } catch (Exception ignored) {
            }
        }
        if (!posts.isEmpty()) {
            ((AppDatabase) repo.database).relatedPostDao().insertAll(posts);
        }
    }

    /**
     * Same mapping as saveBloggerItems for WordPress posts; the numeric post id is turned into a
     * String so records from both sources share the same id form.
     */
    public final void saveWpPosts(AppContainer repo, List<Post> list) {
        List<PostRecord> posts = new ArrayList<>();
        for (Post post : list) {
            try {
                BaseBundle bundle = BundleConverter.postToBundle(getApplicationContext(), post, true);
                if (bundle.isEmpty() || bundle.getBoolean("is_country_blocked", false)) continue;
                PostRecord postRecord = new PostRecord();
                postRecord.id = String.valueOf(post.id);
                postRecord.module = bundle.getString("m_module", "");
                postRecord.modulePlayer = bundle.getString("m_module_player", "");
                postRecord.title = bundle.getString("title");
                postRecord.date = bundle.getString("date");
                postRecord.dateMillis = bundle.getLong("date_millis");
                postRecord.content = bundle.getString("content");
                postRecord.format = bundle.getString("format");
                postRecord.duration = bundle.getString("duration");
                postRecord.poster = bundle.getString("poster");
                postRecord.thumb = bundle.getString("thumb");
                postRecord.thumbFull = bundle.getString("thumbFull");
                postRecord.streamData = bundle.getString("stream_data");
                postRecord.bUrl = bundle.getString("b_url");
                postRecord.bCategories = bundle.getString("b_categories");
                postRecord.bTags = bundle.getString("b_tags");
                postRecord.badge1 = bundle.getString("badge1");
                postRecord.badge2 = bundle.getString("badge2");
                postRecord.badge3 = bundle.getString("badge3");
                postRecord.timestamp = System.currentTimeMillis();
                posts.add(postRecord);
            } catch (Exception ignored) {
            }
        }
        if (!posts.isEmpty()) {
            ((AppDatabase) repo.database).relatedPostDao().insertAll(posts);
        }
    }

}
