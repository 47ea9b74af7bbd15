/*
 * A WorkManager Worker: doWork reads the Mub config, collects the ids of the saved rows and asks
 * the source for those posts, WordPress in one request and Blogger in one request per id. Each
 * answer goes through update, which fills only rows still present. DATABASE_EXECUTOR, one thread
 * shared by all instances, runs the database work for the Blogger answers after the first, which
 * arrive through ResponseCallback. PrefsStore.setSavedMubRefreshed is set to true after the first
 * usable answer.
 */
package com.normebex.app.service.modules.mub;

import app.auth.BundleConverter;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;
import app.util.async.ActionRunnable;

import android.content.Context;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import repository.AppContainer;

import com.normebex.app.MyApplication;
import com.normebex.app.api.blogger.BloggerRestClient;
import com.normebex.app.api.blogger.model.Item;
import com.normebex.app.api.wordpress.model.Post;
import com.normebex.app.api.wordpress.mub.WPMubRestClient;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.db.Tables;
import com.normebex.app.model.modules.mub.ModuleMub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Refreshes the saved Mub posts from the module's source: every saved row that the source still
 * has gets the post's current content. Rows are only updated, never added. Having no saved posts
 * is a failure.
 */
public class MubPostSavedWorker extends Worker {
    /** Where the background Blogger answers are written to the database. */
    private static final Executor DATABASE_EXECUTOR = Executors.newSingleThreadExecutor();

    public MubPostSavedWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            Context context = getApplicationContext();
            // The application must be MyApplication; otherwise the cast throws and the catch
            // returns failure.
            AppContainer repo = ((MyApplication) context).getRepository();
            boolean isFromBlogger = false;
            String blogId = "";
            // This default applies when getModuleMub returns null, and WordPress is then used.
            int postPerPage = 15;
            String apiKey = "";
            ModuleMub module = BundleConverter.getModuleMub(context);
            if (module != null) {
                apiKey = RemoteConfig.getBloggerMubApiKey();
                blogId = module.googleBlogId;
                // At least 15; only the WordPress request, which asks for all saved ids at once,
                // sends it.
                postPerPage = Math.max(module.postPerPage, 15);
                // Blank values count as empty because of trim(); the Mic worker does not trim, so
                // a url of " " can pick Blogger there but always picks WordPress here.
                isFromBlogger = !TextUtils.isEmpty(module.url.trim()) && !TextUtils.isEmpty(blogId.trim());
            }

            // Rows are read once up front; rows added while the requests run are not refreshed by
            // this run.
            List<Tables.MubSavedPost> saved = repo.database.mubSavedDao().getAll();
            if (saved == null || saved.isEmpty()) {
                return Result.failure();
            }
            List<String> ids = new ArrayList<>();
            for (Tables.MubSavedPost post : saved) {
                ids.add(post.id);
            }
            // Example: saved ids a1 and b2 give "a1,b2"; the result is empty only when the single
            // saved id is empty.
            String postIds = TextUtils.join(",", ids);
            if (TextUtils.isEmpty(postIds)) {
                return Result.failure();
            }

            if (isFromBlogger) {
                // Blogger has one request per post: the first is waited for and sets the refreshed
                // flag, the others update their rows when they arrive.
                String[] idArr = TextUtils.split(postIds, ",");
                for (int i = 0; i < idArr.length; i++) {
                    Call<Item> call = BloggerRestClient.getBloggerInterface().getPostById(blogId, idArr[i], apiKey);
                    if (i == 0) {
                        // Only the first call blocks this worker; an exception here, such as no
                        // network, fails the whole run before the rest are sent.
                        Response<Item> response = call.execute();
                        // An unsuccessful first answer is ignored: the loop goes on and the run
                        // can still succeed.
                        if (response.isSuccessful()) {
                            PrefsStore.setSavedMubRefreshed(context, true);
                            handleResponse(repo, response);
                        }
                    } else {
                        // These calls are sent without waiting; their answers reach
                        // ResponseCallback through Retrofit's callback executor, possibly after
                        // doWork has returned.
                        call.enqueue(new ResponseCallback(this, repo));
                    }
                }
            } else {
                // One request asks for every saved id, so the whole refresh is a single round
                // trip.
                Response<List<Post>> response = WPMubRestClient.getWpMubInterface(context).getPostsByIds(postIds, postPerPage).execute();
                if (!response.isSuccessful()) {
                    return Result.failure();
                }
                List<Post> posts = response.body();
                // An empty or null list still counts as success, without marking the saved posts
                // refreshed.
                if (posts != null && !posts.isEmpty()) {
                    PrefsStore.setSavedMubRefreshed(context, true);
                    for (Post post : posts) {
                        // Posts the source no longer returns leave their rows unchanged.
                        update(repo, String.valueOf(post.id), BundleConverter.postToBundle(context, post, false));
                    }
                }
            }
        } catch (Exception e) {
            // Unlike MicPostRelatedWorker, failures here carry no output data.
            return Result.failure();
        }
        return Result.success();
    }

    /** Updates the saved row of the Blogger post in a successful response. */
    public final void handleResponse(AppContainer repo, Response<Item> response) {
        try {
            // Rechecked here, so an unsuccessful response from any caller is ignored rather than
            // read.
            Item item = response.isSuccessful() ? response.body() : null;
            if (item != null) {
                update(repo, item.id, BundleConverter.fromBloggerItem(getApplicationContext(), item, false));
            }
        } catch (Exception ignored) {
        }
    }

    /** Copies a post bundle into the saved row with this id, if the bundle is a post and the row is still there. */
    private void update(AppContainer repo, String id, BaseBundle bundle) {
        try {
            if (bundle.isEmpty()) return;
            AppDatabase database = (AppDatabase) repo.database;
            // Rows deleted since the ids were read give null and are skipped, so a refresh never
            // re-adds a post.
            Tables.MubSavedPost post = database.mubSavedDao().getById(id);
            if (post == null) return;
            // fill copies the bundle onto the existing row, and update writes the refreshed row
            // back.
            post.fill(bundle);
            database.mubSavedDao().update(post);
        } catch (Exception ignored) {
        }
    }

    /** Takes a background Blogger answer and updates its row off the network thread. */
    public static final class ResponseCallback implements Callback<Item> {
        /** The worker that handles the answer (the callback's outer instance, as its readers name it). */
        public final MubPostSavedWorker this$0;
        public final AppContainer repo;

        public ResponseCallback(MubPostSavedWorker worker, AppContainer repo) {
            this.this$0 = worker;
            this.repo = repo;
        }

        @Override
        public void onResponse(@NonNull Call<Item> call, @NonNull Response<Item> response) {
            // Every answer, successful or not, goes to the single-thread executor, so database
            // writes from many callbacks run one at a time and off the callback thread.
            DATABASE_EXECUTOR.execute(new ActionRunnable(this, repo, response, 0));
        }

        /**
         * Failed background requests are dropped, leaving their rows unchanged.
         */
        @Override
        public void onFailure(@NonNull Call<Item> call, @NonNull Throwable t) {
        }
    }
}
