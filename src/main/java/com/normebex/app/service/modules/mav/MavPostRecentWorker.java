/*
 * Refreshes the posts already held in the cached-post table with fresh copies from the Mav source,
 * run as a WorkManager job. doWork reads the Mav sub-module settings, collects the ids of every
 * cached post, and stops with failure when there are none. With a Mav URL and blog id it asks the
 * Blogger API for each id separately; otherwise it sends all ids to WordPress in one request. Both
 * paths hand responses to an update method that overwrites the matching cached row, and a
 * successful refresh sets the recent-Mav-refreshed flag in preferences.
 */
package com.normebex.app.service.modules.mav;

import app.auth.BundleConverter;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import repository.AppContainer;

import com.normebex.app.MyApplication;
import com.normebex.app.api.blogger.BloggerRestClient;
import com.normebex.app.api.blogger.model.Item;
import com.normebex.app.api.wordpress.mav.WPMavRestClient;
import com.normebex.app.api.wordpress.model.Post;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.modules.mav.SubModuleMav;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cache.CachedPostEntity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MavPostRecentWorker extends Worker {

    public MavPostRecentWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public final Result doWork() {
        // Any exception in the body, such as a failed cast of the context or an I/O error from
        // execute, is caught below and reported as failure with no output data.
        try {
            Context context = getApplicationContext();
            AppContainer appContainer = ((MyApplication) context).getRepository();

            // The floor of 15 is raised by a Mav value of 15 or more and by the id count; it is used only
            // by the WordPress request.
            int mav_posts_per_page = 15; // Always min 15
            String mav_url = "";
            String mav_google_blog_id = "";
            String mav_google_api_key = "";


            /** Get Sub Module Mav */
            SubModuleMav mav = BundleConverter.getSubModuleMav(context);
            if (mav != null) {
                mav_url = mav.url;
                mav_google_blog_id = mav.googleBlogId;
                mav_google_api_key = RemoteConfig.getBloggerMavApiKey();

                int module_posts_per_page = mav.postPerPage;
                if (module_posts_per_page >= 15)
                    mav_posts_per_page = module_posts_per_page;
            }

            // The cached ids are joined with commas, so ids a, b and c give "a,b,c", which serves
            // as the WordPress ids parameter and as the input to the Blogger split below.
            List<CachedPostEntity> posts = ((AppDatabase) appContainer.database).cachedPostDao().getAll();
            String ids = "";
            if (posts != null && ! posts.isEmpty()) {
                List<String> post_ids = new ArrayList<>();
                for (CachedPostEntity item : posts) {
                    post_ids.add(item.id);
                }

                if (!post_ids.isEmpty()) {
                    ids = TextUtils.join(",", post_ids);
                }
            }
            // An empty or missing cache leaves nothing to refresh.
            if (TextUtils.isEmpty(ids))
                return new Result.Failure(); // No need to proceed further


            /** Blogger Api */
            if (!TextUtils.isEmpty(mav_url.trim())
                    && !TextUtils.isEmpty(mav_google_blog_id.trim())) {

                // get all posts id
                String mAllBid = ids;
                // Splitting the joined string gives back one id per request.
                String[] mAll_id = TextUtils.split(mAllBid, ",");
                final String mApiKey = mav_google_api_key;
                final String mBlogId = mav_google_blog_id;

                // Only the first id is fetched synchronously, and the refreshed flag depends on
                // that one call; is_first is cleared even when the call fails.
                boolean is_first = true;
                for (String id : mAll_id) {
                    if (is_first) {
                        // Skip queue and call directly for first loop
                        Call<Item> call = BloggerRestClient.getBloggerInterface().getPostById(mav_google_blog_id, id, mav_google_api_key);
                        Response<Item> response = call.execute();
                        if (response.isSuccessful()) {
                            PrefsStore.setRecentMavRefreshed(context, true);
                            updateBloggerPost(appContainer, response);
                        }
                        is_first = false;
                    } else {
                        // Later ids are enqueued and doWork does not wait for them, so it can
                        // return Success while these requests are still in flight.
                        final Call<Item> call = BloggerRestClient.getBloggerInterface().getPostById(mBlogId, id, mApiKey);
                        call.enqueue(new Callback<Item>() {
                            @Override
                            public void onResponse(Call<Item> call, Response<Item> response) {
                                // Each response gets its own single-thread executor so the
                                // database update runs off the callback thread, and shutdown lets
                                // the queued update finish before that thread ends. Unsuccessful
                                // responses are passed along too and rejected inside
                                // updateBloggerPost.
                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                ExecutorService backgroundExecutor = Executors.newFixedThreadPool(3);
                                Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                                executor.execute(() -> updateBloggerPost(appContainer, response));
                                executor.shutdown();
                            }

                            // A failed request is dropped and that cached row stays unchanged.
                            @Override
                            public void onFailure(Call<Item> call, Throwable t) {
                            }
                        });
                    }
                }

            }




            /** Wordpress Api */
            else {
                // All ids go in one request, limited to mav_posts_per_page results.
                // A page large enough for every cached id (WordPress serves at most 100 a page).
                mav_posts_per_page = Math.max(mav_posts_per_page, Math.min(posts.size(), 100));
                // With the floor of 15, 40 cached ids give a page size of 40, 250 ids give 100,
                // and a Mav value of 20 with 5 ids gives 20.
                Call<List<Post>> call = WPMavRestClient.getWpInterface(context).getPostsByIds(ids, mav_posts_per_page);
                Response<List<Post>> response = call.execute();
                // An unsuccessful HTTP status fails the work; an empty body still counts as
                // success but leaves the refreshed flag unset.
                if (!response.isSuccessful()) {
                    return new Result.Failure(); // FAILED Result
                } else {
                    List<Post> body = response.body();
                    if (body != null && !body.isEmpty()) {
                        PrefsStore.setRecentMavRefreshed(context, true);
                        updateWordpressPosts(appContainer, body);
                    }
                }

            }


        } catch (Exception ignore) {
            return new Result.Failure(); // FAILED Result
        }

        return new Result.Success(); // SUCCESS Result
    }


    /**
     * Overwrites one existing cached row with the fetched Blogger post. Unknown ids, empty bundles
     * and error responses change nothing, and exceptions are swallowed, so a failure on an
     * executor thread goes unreported.
     */
    public final void updateBloggerPost(AppContainer appContainer, Response<Item> response) {
        try {

            if (!response.isSuccessful()) return;
            Item item = response.body();
            if (item == null) return;
            BaseBundle object = BundleConverter.bundleFromBloggerItem(getApplicationContext(), item, false);
            if (object.isEmpty()) return;

            String post_id = item.id;

            // Rows are looked up by the post id from the response, so a post is only refreshed
            // here, never added.
            CachedPostEntity cache = ((AppDatabase) appContainer.database).cachedPostDao().getById(post_id);
            if (cache == null) return;

            cache.title = object.getString("title");
            cache.module = object.getString("m_module", "");
            cache.modulePlayer = object.getString("m_module_player", "");
            cache.date = object.getString("date");
            cache.dateMillis = object.getLong("date_millis");
            cache.content = object.getString("content");
            cache.format = object.getString("format");
            cache.duration = object.getString("duration");
            cache.poster = object.getString("poster");
            cache.thumb = object.getString("thumb");
            cache.thumbFull = object.getString("thumbFull");
            cache.streamData = object.getString("stream_data");
            cache.bUrl = object.getString("b_url");
            cache.bCategories = object.getString("b_categories");
            cache.bTags = object.getString("b_tags");
            cache.badge1 = object.getString("badge1");
            cache.badge2 = object.getString("badge2");
            cache.badge3 = object.getString("badge3");

            // Update cache (time unchange)
            ((AppDatabase) appContainer.database).cachedPostDao().update(cache);

        } catch (Exception ignore) {
        }
    }

    /**
     * Applies the same overwrite to each WordPress post and skips posts that are not in the cache;
     * an exception on one post does not stop the rest.
     */
    public final void updateWordpressPosts(AppContainer appContainer, List<Post> items) {

        for (Post item : items) {
            try {
                BaseBundle object = BundleConverter.bundleFromWordpressPost(getApplicationContext(), item, false);
                if (object.isEmpty()) continue;

                // The numeric WordPress id is matched against the cached id as its decimal string.
                String post_id = String.valueOf(item.id);
                CachedPostEntity cache = ((AppDatabase) appContainer.database).cachedPostDao().getById(post_id);
                if (cache == null) continue;

                cache.module = object.getString("m_module", "");
                cache.modulePlayer = object.getString("m_module_player", "");
                cache.title = object.getString("title");
                cache.date = object.getString("date");
                cache.dateMillis = object.getLong("date_millis");
                cache.content = object.getString("content");
                cache.format = object.getString("format");
                cache.duration = object.getString("duration");
                cache.poster = object.getString("poster");
                cache.thumb = object.getString("thumb");
                cache.thumbFull = object.getString("thumbFull");
                cache.streamData = object.getString("stream_data");
                cache.bUrl = object.getString("b_url");
                cache.bCategories = object.getString("b_categories");
                cache.bTags = object.getString("b_tags");
                cache.badge1 = object.getString("badge1");
                cache.badge2 = object.getString("badge2");
                cache.badge3 = object.getString("badge3");

                // Update cache (time unchange)
                ((AppDatabase) appContainer.database).cachedPostDao().update(cache);
            } catch (Exception ignore) {
            }

        }
    }
}
