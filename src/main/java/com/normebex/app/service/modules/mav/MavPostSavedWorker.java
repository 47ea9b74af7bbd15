/*
 * Refreshes the locally saved posts with their current content from Blogger or WordPress. It reads
 * every saved record's id, fetches those posts, and overwrites the stored fields of each matching
 * record in place. Blogger needs one request per id: the first runs synchronously, and the others
 * are enqueued, with their callbacks doing the database update on a single-thread executor, so
 * doWork can return success before they finish. WordPress fetches all ids in one request. Any
 * successful response sets the saved-refreshed flag in PrefsStore, and an empty table or a failed
 * request returns failure with no output data.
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
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import entity.StoredPostRecord;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class MavPostSavedWorker extends Worker {

    public MavPostSavedWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            Context context = getApplicationContext();
            AppContainer repo = ((MyApplication) context).getRepository();
            boolean isFromBlogger = false;
            String url = "";
            String blogId = "";
            int postPerPage = 15;
            String apiKey = "";
            SubModuleMav subModule = BundleConverter.getMavSubModule(context);
            if (subModule != null) {
                int min = 15;
                apiKey = RemoteConfig.getBloggerMavApiKey();
                url = subModule.url;
                blogId = subModule.googleBlogId;
                postPerPage = subModule.postPerPage;
                // The configured page size is raised to at least 15; it matters only on the
                // WordPress path.
                postPerPage = Math.max(postPerPage, min);
                // Unlike the related worker, URL and blog id are trimmed first, so whitespace-only
                // values also select WordPress.
                isFromBlogger = !TextUtils.isEmpty(url.trim()) && !TextUtils.isEmpty(blogId.trim());
            }

            List<String> ids = new ArrayList<>();

            List<StoredPostRecord> list;
            list = ((AppDatabase) repo.database).mavSavedDao().getAll();
            // With nothing saved there is nothing to refresh, so the worker ends as failure rather
            // than success.
            if (list == null || list.isEmpty()) {
                return Result.failure();
            }

            for (StoredPostRecord item : list) {
                ids.add(item.id);
            }
            String postIds = "";
            if (!ids.isEmpty()) {
                postIds = TextUtils.join(",", ids);
            }
            // The join can still be empty, for example when the only saved record has an empty id:
            // [""] joins to "", which returns failure.
            if (TextUtils.isEmpty(postIds)) {
                return Result.failure();
            }

            if (isFromBlogger) {
                // the first post is fetched synchronously, the rest in the background
                boolean isFirst = true;
                // The ids are split back on commas, so each Blogger post is requested by its own
                // id.
                String[] idArr = TextUtils.split(postIds, ",");
                for (String id : idArr) {
                    if (isFirst) {
                        Response<Item> resp = BloggerRestClient.getBloggerInterface().getPostById(blogId, id, apiKey).execute();
                        if (resp.isSuccessful()) {
                            // The refreshed flag is set only when the synchronous first request
                            // succeeds; the enqueued callbacks never set it.
                            PrefsStore.setSavedMavRefreshed(context, true);
                            updateBloggerPost(repo, resp);
                        }
                        isFirst = false;
                    } else {
                        // On Android, Retrofit delivers callbacks on the main thread by default,
                        // so the database update is moved to a new single-thread executor. It is
                        // shut down right after the task is submitted, which lets that task finish
                        // and the thread end. Failed calls are ignored.
                        BloggerRestClient.getBloggerInterface().getPostById(blogId, id, apiKey).enqueue(new Callback<Item>() {
                            @Override
                            public void onResponse(Call<Item> call, Response<Item> resp) {
                                Executor executor = Executors.newSingleThreadExecutor();
                                Executors.newFixedThreadPool(3);
                                new Handler(Looper.getMainLooper());
                                executor.execute(() -> {
                                    updateBloggerPost(repo, resp);
                                });
                                ((ExecutorService) executor).shutdown();
                            }

                            @Override
                            public void onFailure(Call<Item> call, Throwable t) {
                            }
                        });
                    }
                }
            } else {
                // A page large enough for every saved id (WordPress serves at most 100 a page).
                postPerPage = Math.max(postPerPage, Math.min(ids.size(), 100));
                // A single request fetches every saved id at once, using the page size computed
                // above.
                Response<List<Post>> resp = WPMavRestClient.getWpInterface(context).getPostsByIds(postIds, postPerPage).execute();
                if (!resp.isSuccessful()) {
                    return Result.failure();
                }
                List<Post> posts = resp.body();
                // An empty or null body is not treated as failure: the worker still returns
                // success, with no updates and no flag set.
                if (posts != null && !posts.isEmpty()) {
                    PrefsStore.setSavedMavRefreshed(context, true);
                    updateWpPosts(repo, posts);
                }
            }
        } catch (Exception e) {
            return Result.failure();
        }
        return Result.success();
    }

    /**
     * Updates one saved record from a Blogger response. Unsuccessful responses, null bodies, empty
     * bundles and ids with no stored record are skipped silently, and any exception is swallowed.
     * The id is kept, and unlike the related worker, country-blocked posts are not filtered out.
     */
    public final void updateBloggerPost(AppContainer repo, Response<Item> resp) {
        try {
            if (!resp.isSuccessful()) return;
            Item item = resp.body();
            if (item == null) return;
            BaseBundle bundle = BundleConverter.itemToBundle(getApplicationContext(), item, false);
            if (bundle.isEmpty()) return;
            StoredPostRecord postRecord = repo.findPostRecord(item.id);
            if (postRecord == null) return;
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
            ((AppDatabase) repo.database).mavSavedDao().update(postRecord);
        } catch (Exception ignored) {
        }
    }

    /**
     * WordPress counterpart of updateBloggerPost, looping over all fetched posts. Each post has
     * its own try, so one failure does not stop the rest, and posts with no stored record are
     * skipped.
     */
    public final void updateWpPosts(AppContainer repo, List<Post> list) {
        for (Post post : list) {
            try {
                BaseBundle bundle = BundleConverter.postToBundle(getApplicationContext(), post, false);
                if (bundle.isEmpty()) continue;
                StoredPostRecord postRecord = repo.findPostRecord(String.valueOf(post.id));
                if (postRecord == null) continue;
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
                ((AppDatabase) repo.database).mavSavedDao().update(postRecord);
            } catch (Exception ignored) {
            }
        }
    }

}
