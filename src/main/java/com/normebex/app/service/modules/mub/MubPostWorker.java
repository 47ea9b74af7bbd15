/*
 * Loads one page of posts for a category of a given module in the background and caches them in
 * the local database under that module's id. doWork reads the module id, the category id and a
 * load-more flag, then looks up the category name from the module table. It queries Blogger when
 * both a url and a blog id are configured, and WordPress otherwise. Paging state is kept per
 * module through PrefsStore: a page token for Blogger and a page number for WordPress. Posts pass
 * through saveBloggerPosts or saveWordpressPosts, which filter and insert them. Every return from
 * doWork first clears the module's page-loading flag.
 */
package com.normebex.app.service.modules.mub;

import app.auth.BundleConverter;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;

import android.content.Context;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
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
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.modules.mub.ModuleMub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import entities.CachedPost;

import retrofit2.Response;

/**
 * Run by WorkManager; reads the input keys module_id (int, default -1), cat_id (string) and
 * is_load_more (boolean, default false).
 */
public class MubPostWorker extends Worker {

    public MubPostWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        int native_mode_id = getInputData().getInt("module_id", -1);
        Map<String, Object> temp = new HashMap<>();
        // Failure output is built once, before the try, with is_has_failed set to true, and every
        // failure return reuses it. The empty map adds no keys.
        Data data = new Data.Builder().putAll(temp).putBoolean("is_has_failed", true).build();
        try {
            MyApplication myApplication = (MyApplication) context;
            AppContainer container = myApplication.getAppContainer();

            String cat_id = getInputData().getString("cat_id");
            boolean is_load_more = getInputData().getBoolean("is_load_more", false);
            AppDatabase appDatabase = (AppDatabase) container.database;
            // The category name comes from the stored module row and is sent along with the
            // category id in both branches.
            String category_name = appDatabase.mubModuleDao().getModule(native_mode_id).categoryName;

            ModuleMub moduleMub = BundleConverter.getModuleMub(context);

            String mub_url = "";
            String mub_google_blog_id = "";
            String gf_bs = "";

            String wp_mub_str_exclude = "";
            int wp_mub_post_per_page = 15;

            int blogger_mub_post_per_page = 15;

            if (moduleMub != null) {
                mub_url = moduleMub.url;
                mub_google_blog_id = moduleMub.googleBlogId;
                gf_bs = RemoteConfig.getBloggerApiKey();

                // Exclude is copied without an empty check, and only the WordPress request uses
                // it.
                wp_mub_str_exclude = moduleMub.exclude;
                int _posts_page = moduleMub.postPerPage;
                // Page size has a floor of 15: a configured 10 becomes 15, while 30 stays 30.
                wp_mub_post_per_page = _posts_page < 15 ? 15 : _posts_page;

                int blogger_posts_page = moduleMub.postPerPage;
                blogger_mub_post_per_page = blogger_posts_page < 15 ? 15 : blogger_posts_page;
            }

            // Blogger is used when both the url and the blog id are set, WordPress otherwise
            boolean is_blogger = (!TextUtils.isEmpty(mub_url.trim()) && !TextUtils.isEmpty(mub_google_blog_id.trim()));
            if (is_blogger) {
                // The token is stored per module id, so different modules page independently.
                String next_page_token = PrefsStore.getBloggerMubNextPageToken(context, native_mode_id);

                Response<BloggerPost> bloggerHttpResponse = null;
                // A load-more with no stored token, or a fresh load while one is stored, sends no
                // request and returns a failure below.
                if (is_load_more) {
                    if (!TextUtils.isEmpty(next_page_token))
                        bloggerHttpResponse = BloggerRestClient.getBloggerInterface().getPostsByCategories(mub_google_blog_id, cat_id, category_name, next_page_token, blogger_mub_post_per_page, gf_bs).execute();
                } else {
                    if (TextUtils.isEmpty(next_page_token))
                        bloggerHttpResponse = BloggerRestClient.getBloggerInterface().getPostsByCategories(mub_google_blog_id, cat_id, category_name, blogger_mub_post_per_page, gf_bs).execute();
                }

                // Clears the loading flag before returning, so the module is not left marked as
                // loading after an HTTP error or a skipped request.
                if (bloggerHttpResponse == null || !bloggerHttpResponse.isSuccessful()) {
                    PrefsStore.setCurrentMubPageLoading(context, native_mode_id, false);
                    return new Result.Failure(data);
                }

                BloggerPost bloggerPost = bloggerHttpResponse.body();
                // An empty body still ends as success here and leaves the stored token unchanged.
                if (bloggerPost != null && bloggerPost.items != null && !bloggerPost.items.isEmpty()) {
                    String next_page_token_temp = bloggerPost.nextPageToken;

                    String current_next_page_token = PrefsStore.getBloggerMubNextPageToken(context, native_mode_id);
                    // A returned token replaces the stored one when they differ ignoring case. A
                    // missing token clears it, which stops further load-more requests for this
                    // module.
                    if (!TextUtils.isEmpty(next_page_token_temp)) {
                        if (!current_next_page_token.equalsIgnoreCase(next_page_token_temp))
                            PrefsStore.setBloggerMubNextPageToken(context, next_page_token_temp, native_mode_id);
                    } else {
                        PrefsStore.setBloggerMubNextPageToken(context, "", native_mode_id);
                    }

                    saveBloggerPosts(native_mode_id, container, bloggerPost.items);
                }
            } else {
                int next_page = 1;
                if (is_load_more) {
                    int wp_mub_page_number = PrefsStore.getWpMubPageNumber(context, native_mode_id);
                    // For example, a stored page 2 gives a request for page 3. A fresh load always
                    // asks for page 1 and leaves the stored number as it is.
                    next_page = wp_mub_page_number + 1;
                }

                Response<List<Post>> listHttpResponse = WPMubRestClient.getWpMubInterface(context).getPostsByCategories(cat_id, wp_mub_str_exclude, category_name, next_page, wp_mub_post_per_page).execute();

                if (!listHttpResponse.isSuccessful()) {
                    PrefsStore.setCurrentMubPageLoading(context, native_mode_id, false);
                    return new Result.Failure(data);
                }

                List<Post> posts = listHttpResponse.body();
                if (posts != null && !posts.isEmpty()) {
                    // The page number advances only for load-more pages that returned posts, so
                    // after an empty page the next load-more requests that same page again.
                    if (is_load_more)
                        PrefsStore.setWpMubPageNumber(context, native_mode_id, next_page);

                    saveWordpressPosts(native_mode_id, container, posts);
                }
            }

        } catch (Exception ignored) {
            // Any exception, including network errors from execute(), clears the flag and returns
            // the shared failure data.
            PrefsStore.setCurrentMubPageLoading(context, native_mode_id, false);
            return new Result.Failure(data);
        }
        PrefsStore.setCurrentMubPageLoading(context, native_mode_id, false);
        // Success carries no output data, so is_has_failed is absent rather than false.
        return new Result.Success();
    }

    /**
     * Converts Blogger items into cached posts tagged with the module id and inserts them in one
     * batch through the item DAO. An item is dropped when its bundle is empty, when it is flagged
     * as country blocked (always checked here, with no remote config gate), when it is flagged as
     * excluded, or when converting it throws. Nothing is returned, so doWork reports success even
     * when every item was dropped.
     */
    public final void saveBloggerPosts(int native_mode_id, AppContainer container, List<Item> contentList) {
        List<CachedPost> mPostList = new ArrayList<>();
        for (Item content : contentList) {
            try {
                BaseBundle postBundle = BundleConverter.fromBloggerItem(getApplicationContext(), content, true);
                if (postBundle.isEmpty())
                    continue;

                boolean is_country_blocked = postBundle.getBoolean("is_country_blocked", false);
                if (is_country_blocked)
                    continue;

                boolean is_excluded = postBundle.getBoolean("is_excluded", false);
                if (is_excluded)
                    continue;


                CachedPost mPost = new CachedPost();

                mPost.postId = content.id;
                // moduleId ties each row to the module whose page was loaded.
                mPost.moduleId = native_mode_id;
                mPost.module = postBundle.getString("m_module", "");
                mPost.modulePlayer = postBundle.getString("m_module_player", "");

                mPost.title = postBundle.getString("title");
                mPost.date = postBundle.getString("date");
                mPost.dateMillis = postBundle.getLong("date_millis");
                mPost.content = postBundle.getString("content");

                mPost.format = postBundle.getString("format");
                mPost.duration = postBundle.getString("duration");
                mPost.poster = postBundle.getString("poster");
                mPost.thumb = postBundle.getString("thumb");
                mPost.thumbFull = postBundle.getString("thumbFull");
                mPost.streamData = postBundle.getString("stream_data");
                mPost.url = postBundle.getString("b_url");
                mPost.categories = postBundle.getString("b_categories");
                mPost.tags = postBundle.getString("b_tags");

                mPost.badge1 = postBundle.getString("badge1");
                mPost.badge2 = postBundle.getString("badge2");
                mPost.badge3 = postBundle.getString("badge3");
                // cachedAt is the current time, taken separately for each post as it is built.
                mPost.cachedAt = System.currentTimeMillis();

                mPostList.add(mPost);
            } catch (Exception ignored) {
            }
        }

        // Skips the database call when no post survived filtering.
        if (!mPostList.isEmpty()) {
            AppDatabase appDatabase = (AppDatabase) container.database;
            appDatabase.mubItemDao().insertAll(mPostList);
        }
    }

    /**
     * WordPress counterpart of saveBloggerPosts with the same filters. Only the post id differs:
     * it is converted with String.valueOf.
     */
    public final void saveWordpressPosts(int native_mode_id, AppContainer container, List<Post> contentList) {
        List<CachedPost> mPostList = new ArrayList<>();
        for (Post content : contentList) {
            try {
                BaseBundle postBundle = BundleConverter.fromWordpressPost(getApplicationContext(), content, true);
                if (postBundle.isEmpty())
                    continue;

                boolean is_country_blocked = postBundle.getBoolean("is_country_blocked", false);
                if (is_country_blocked)
                    continue;

                boolean is_excluded = postBundle.getBoolean("is_excluded", false);
                if (is_excluded)
                    continue;

                CachedPost mPost = new CachedPost();

                mPost.postId = String.valueOf(content.id);
                mPost.moduleId = native_mode_id;
                mPost.module = postBundle.getString("m_module", "");
                mPost.modulePlayer = postBundle.getString("m_module_player", "");

                mPost.title = postBundle.getString("title");
                mPost.date = postBundle.getString("date");
                mPost.dateMillis = postBundle.getLong("date_millis");
                mPost.content = postBundle.getString("content");

                mPost.format = postBundle.getString("format");
                mPost.duration = postBundle.getString("duration");
                mPost.poster = postBundle.getString("poster");
                mPost.thumb = postBundle.getString("thumb");
                mPost.thumbFull = postBundle.getString("thumbFull");
                mPost.streamData = postBundle.getString("stream_data");
                mPost.url = postBundle.getString("b_url");
                mPost.categories = postBundle.getString("b_categories");
                mPost.tags = postBundle.getString("b_tags");

                mPost.badge1 = postBundle.getString("badge1");
                mPost.badge2 = postBundle.getString("badge2");
                mPost.badge3 = postBundle.getString("badge3");
                mPost.cachedAt = System.currentTimeMillis();

                mPostList.add(mPost);
            } catch (Exception ignored) {
            }
        }

        if (!mPostList.isEmpty()) {
            AppDatabase appDatabase = (AppDatabase) container.database;
            appDatabase.mubItemDao().insertAll(mPostList);
        }
    }
}
