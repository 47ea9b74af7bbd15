/*
 * Fetches a page of posts related to one post and caches them in the related-post table, run as a
 * WorkManager job. doWork first picks the source: four module blocks each compare the stored
 * module base URL with that module's Blogger and WordPress URLs, and a match supplies the URL,
 * blog id, API key and page size, with later matches overriding earlier ones. A non-empty URL and
 * blog id send the request to the Blogger API; otherwise it goes to WordPress. Paging state is
 * kept in shared preferences between runs, as a Blogger page token or a WordPress page number, and
 * the two cache methods turn responses into PostRecord rows.
 */
package com.normebex.app.service.modules;

import app.auth.BundleConverter;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;

import android.content.Context;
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
import com.normebex.app.api.wordpress.WPRestClient;
import com.normebex.app.api.wordpress.model.Post;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.modules.mav.SubModuleMav;
import com.normebex.app.model.modules.mic.ModuleMic;
import com.normebex.app.model.modules.mub.ModuleMub;
import com.normebex.app.model.modules.muv.ModuleMuv;

import java.util.ArrayList;
import java.util.List;

import entity.PostRecord;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Worker.doWork runs on a WorkManager background thread, so the blocking Retrofit execute calls
 * below are made directly.
 */
public class PostRelatedWorker extends Worker {


    public PostRelatedWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public final Result doWork() {
        Context context = getApplicationContext();
        // Every failure path returns this data with is_has_failed set to true, so an observer can
        // tell failure from success, which carries no output data.
        Data output = new Data.Builder()
                .putBoolean("is_has_failed", true)
                .build();

        try {
            // Any exception in the body, including a failed cast when the application context is
            // not MyApplication, is caught at the end and reported as failure.
            AppContainer appContainer = ((MyApplication) context).getRepository();

            // post_id and the category and tag strings go straight into the request, and
            // is_load_more chooses between fetching the next page and starting over; a missing
            // string input reads as null.
            String post_id = getInputData().getString("post_id");
            String is_post_categories = getInputData().getString("is_post_categories");
            String is_post_tags = getInputData().getString("is_post_tags");
            boolean is_load_more = getInputData().getBoolean("is_load_more", false);
            // The empty default keeps the equals calls below from throwing when no module URL was
            // stored.
            String my_module_url = PreferenceManager.getDefaultSharedPreferences(context).getString("module_api_base_url", "");



            /** Mav */
            int posts_per_page = 10; // Always min 10
            // These stay empty unless a module block matches, and an empty URL or blog id routes
            // the request to WordPress.
            String module_url = "";
            String google_blog_id = "";
            String google_api_key = "";
            String bloggerUrl = PrefsStore.getBloggerMavApiBaseUrl(context);
            String wpUrl = PrefsStore.getWpMavApiBaseUrl(context);
            // A block matches when the stored URL equals either of the module's base URLs; when
            // several match, the last matching block's URL, blog id and key win.
            if (my_module_url.equals(bloggerUrl) || my_module_url.equals(wpUrl)) {
                /** Get Sub Module Mav */
                SubModuleMav mav = BundleConverter.getSubModuleMav(context);
                if (mav != null) {
                    module_url = mav.url;
                    google_blog_id = mav.googleBlogId;
                    google_api_key = RemoteConfig.getBloggerMavApiKey();

                    int module_posts_per_page = mav.relatedPerPage;
                    // Page size only grows: the Mav block needs at least 10 and each later block
                    // needs at least the running value, so the result is the largest
                    // relatedPerPage among matching modules, floored at 10. For example, Mav 8
                    // with Mic 12 gives 12, and Mav 20 with Mic 12 gives 20.
                    if (module_posts_per_page >= 10)
                        posts_per_page = module_posts_per_page;
                }
            }



            /** Mic */
            bloggerUrl = PrefsStore.getBloggerMicApiBaseUrl(context);
            wpUrl = PrefsStore.getWpMicApiBaseUrl(context);
            if (my_module_url.equals(bloggerUrl) || my_module_url.equals(wpUrl)) {
                /** Get Sub Module Mic */
                ModuleMic mic = BundleConverter.getModuleMic(context);
                if (mic != null) {
                    module_url = mic.url;
                    google_blog_id = mic.googleBlogId;
                    google_api_key = RemoteConfig.getBloggerMicApiKey();

                    int module_posts_per_page = mic.relatedPerPage;
                    if (module_posts_per_page >= posts_per_page)
                        posts_per_page = module_posts_per_page;
                }
            }



            /** Mub */
            bloggerUrl = PrefsStore.getBloggerMubApiBaseUrl(context);
            wpUrl = PrefsStore.getWpMubApiBaseUrl(context);
            if (my_module_url.equals(bloggerUrl) || my_module_url.equals(wpUrl)) {
                /** Get Sub Module Mub */
                ModuleMub mub = BundleConverter.getModuleMub(context);
                if (mub != null) {
                    module_url = mub.url;
                    google_blog_id = mub.googleBlogId;
                    google_api_key = RemoteConfig.getBloggerMubApiKey();

                    int module_posts_per_page = mub.relatedPerPage;
                    if (module_posts_per_page >= posts_per_page)
                        posts_per_page = module_posts_per_page;
                }
            }



            /** Muv */
            bloggerUrl = PrefsStore.getBloggerMuvApiBaseUrl(context);
            wpUrl = PrefsStore.getWpMuvApiBaseUrl(context);
            if (my_module_url.equals(bloggerUrl) || my_module_url.equals(wpUrl)) {
                /** Get Sub Module Muv */
                ModuleMuv muv = BundleConverter.getModuleMuv(context);
                if (muv != null) {
                    module_url = muv.url;
                    google_blog_id = muv.googleBlogId;
                    google_api_key = RemoteConfig.getBloggerMuvApiKey();

                    int module_posts_per_page = muv.relatedPerPage;
                    if (module_posts_per_page >= posts_per_page)
                        posts_per_page = module_posts_per_page;
                }
            }



            /** Blogger Api */
            if (!TextUtils.isEmpty(module_url.trim())
                    && !TextUtils.isEmpty(google_blog_id.trim())) {

                // call stays null when a load-more finds no stored page token, and the null check
                // below turns that into failure without any request.
                Call<BloggerPost> call = null;
                if (is_load_more) {
                    // The token saved by the previous successful Blogger run points at the next
                    // page; it is empty when the last page was reached or nothing has been loaded
                    // yet.
                    String next_page_token = PreferenceManager.getDefaultSharedPreferences(context).getString("blogger_next_page_token_related", "");
                    if (!TextUtils.isEmpty(next_page_token))
                        call = BloggerRestClient.getBloggerInterface().getPostsByCategories(google_blog_id, is_post_categories, "published", next_page_token, posts_per_page, google_api_key);
                } else {
                    ((AppDatabase) appContainer.database).relatedPostDao().deleteAll();
                    // A fresh load clears the related table before the request, so if the request
                    // then fails the table stays empty. The first page request takes no token
                    // argument.
                    call = BloggerRestClient.getBloggerInterface().getPostsByCategories(google_blog_id, is_post_categories, "published", posts_per_page, google_api_key);
                }

                Response<BloggerPost> response = call == null ? null : call.execute();
                if (response == null || !response.isSuccessful()) {
                    return new Result.Failure(output); // FAILED Result
                } else {
                    BloggerPost body = response.body();
                    // An empty item list counts as failure, and the stored token is left as it
                    // was.
                    if (body == null || body.items == null || body.items.isEmpty()) {
                        return new Result.Failure(output); // FAILED Result
                    } else {
                        // A new token replaces the stored one, and a missing token clears it, so
                        // the next load-more stops at the null-call check above.
                        String next_page_token = body.nextPageToken;
                        String current_next_page_token = PreferenceManager.getDefaultSharedPreferences(context).getString("blogger_next_page_token_related", "");
                        if (!TextUtils.isEmpty(next_page_token)) {
                            if (!current_next_page_token.equalsIgnoreCase(next_page_token)) {
                                PrefsStore.setBloggerNextPageTokenRelated(context, next_page_token);
                            }
                        } else {
                            PrefsStore.setBloggerNextPageTokenRelated(context, ""); // reset next page token
                        }
                        /** Cache Data into database */
                        cacheBloggerRelated(appContainer, body.items);
                    }
                }

            }




            /** Wordpress Api */
            else {
                // Page numbers count from 1. A load-more asks for the stored page plus one, so
                // with nothing stored the first load-more requests page 2; a fresh load requests
                // page 1 and clears the related table first.
                int page_number = 1;
                if (is_load_more) {
                    page_number = 1 + PreferenceManager.getDefaultSharedPreferences(context).getInt("wordpress_page_number_related", 1);
                } else {
                    ((AppDatabase) appContainer.database).relatedPostDao().deleteAll();
                }
                Call<List<Post>> call = null;

                WPRestClient.reset();
                // Non-empty tags choose the tag-based endpoint; otherwise related posts are
                // matched by post id and categories only, and both order by date.
                if (!TextUtils.isEmpty(is_post_tags)) {
                    call = WPRestClient.getWpInterface(context).getRelatedWpPostsByTags(is_post_tags, post_id, is_post_categories, "date", page_number, posts_per_page);
                } else
                    call = WPRestClient.getWpInterface(context).getRelatedWpPosts(post_id, is_post_categories, "date", page_number, posts_per_page);


                Response<List<Post>> response = call.execute();
                if (!response.isSuccessful()) {
                    return new Result.Failure(output); // FAILED Result
                } else {
                    List<Post> body = response.body();
                    if (body == null || body.isEmpty()) {
                        return new Result.Failure(output); // FAILED Result
                    } else {
                        // Only a successful load-more writes the page number, so a failed page is
                        // requested again with the same number next time.
                        if (is_load_more) {
                            PrefsStore.setWordpressPageNumberRelated(context, page_number);
                        }
                        cacheWordpressRelated(appContainer, body);
                    }
                }
            }


        } catch (Exception ignore) {
            return new Result.Failure(output); // FAILED Result
        }

        // Success is returned even when the cache method filtered out every item and inserted
        // nothing.
        return new Result.Success(); // SUCCESS Result
    }

    /**
     * Converts Blogger items to PostRecord rows and inserts them as one batch. Items whose bundle
     * is empty, or that are flagged as country-blocked or excluded, are skipped, and an exception
     * on one item is swallowed so the rest still go in.
     */
    public final void cacheBloggerRelated(AppContainer appContainer, List<Item> items) {
        List<PostRecord> list = new ArrayList<>();

        for (Item item : items) {
            try {
                BaseBundle object = BundleConverter.bundleFromBloggerItem(getApplicationContext(), item, true);
                if (object.isEmpty()) continue;

                /** Check if excluded / blocked */
                if (object.getBoolean("is_country_blocked", false) || object.getBoolean("is_excluded", false))
                    continue;

                PostRecord entity = new PostRecord();
                entity.id = item.id;
                entity.module = object.getString("m_module", "");
                entity.modulePlayer = object.getString("m_module_player", "");
                entity.title = object.getString("title");
                entity.date = object.getString("date");
                entity.dateMillis = object.getLong("date_millis");
                entity.content = object.getString("content");
                entity.format = object.getString("format");
                entity.duration = object.getString("duration");
                entity.poster = object.getString("poster");
                entity.thumb = object.getString("thumb");
                entity.thumbFull = object.getString("thumbFull");
                entity.streamData = object.getString("stream_data");
                entity.bUrl = object.getString("b_url");
                entity.bCategories = object.getString("b_categories");
                entity.bTags = object.getString("b_tags");
                entity.badge1 = object.getString("badge1");
                entity.badge2 = object.getString("badge2");
                entity.badge3 = object.getString("badge3");
                entity.timestamp = System.currentTimeMillis();
                list.add(entity);
            } catch (Exception ignore) {
            }

        }

        // Nothing is written when every item was skipped, so the table keeps whatever it held
        // before this call.
        if (!list.isEmpty())
            // Insert related to database
            ((AppDatabase) appContainer.database).relatedPostDao().insertAll(list);
    }

    /**
     * Applies the same conversion, filtering and batch insert as cacheBloggerRelated to WordPress
     * posts.
     */
    public final void cacheWordpressRelated(AppContainer appContainer, List<Post> items) {
        List<PostRecord> list = new ArrayList<>();

        for (Post item : items) {
            try {
                BaseBundle object = BundleConverter.bundleFromWordpressPost(getApplicationContext(), item, true);
                if (object.isEmpty()) continue;

                /** Check if excluded / blocked */
                if (object.getBoolean("is_country_blocked", false) || object.getBoolean("is_excluded", false))
                    continue;

                PostRecord entity = new PostRecord();
                // WordPress ids are numeric and are stored as their decimal string, since the id
                // column holds text as it does for Blogger.
                entity.id = String.valueOf(item.id);
                entity.module = object.getString("m_module", "");
                entity.modulePlayer = object.getString("m_module_player", "");
                entity.title = object.getString("title");
                entity.date = object.getString("date");
                entity.dateMillis = object.getLong("date_millis");
                entity.content = object.getString("content");
                entity.format = object.getString("format");
                entity.duration = object.getString("duration");
                entity.poster = object.getString("poster");
                entity.thumb = object.getString("thumb");
                entity.thumbFull = object.getString("thumbFull");
                entity.streamData = object.getString("stream_data");
                entity.bUrl = object.getString("b_url");
                entity.bCategories = object.getString("b_categories");
                entity.bTags = object.getString("b_tags");
                entity.badge1 = object.getString("badge1");
                entity.badge2 = object.getString("badge2");
                entity.badge3 = object.getString("badge3");
                entity.timestamp = System.currentTimeMillis();
                list.add(entity);
            } catch (Exception ignore) {
            }

        }
        if (!list.isEmpty())
            // Insert related to database
            ((AppDatabase) appContainer.database).relatedPostDao().insertAll(list);
    }
}
