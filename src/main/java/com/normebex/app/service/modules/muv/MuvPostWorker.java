/*
 * Loads one page of posts for a category into the module's stored post list, as a WorkManager job.
 * doWork reads the module id, category id and a load-more flag, looks up the module's category key
 * in the database, and uses ModuleMuv to choose between Blogger and WordPress. Paging state is
 * kept per module through PrefsStore: a page token for Blogger and a page number for WordPress.
 * The module's loading flag in PrefsStore is cleared on every exit path. Converted posts are
 * inserted as MuvPostEntity rows tagged with the module id.
 */
package com.normebex.app.service.modules.muv;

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
import com.normebex.app.api.wordpress.muv.WPMuvRestClient;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.modules.muv.ModuleMuv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import entity.MuvPostEntity;

import retrofit2.Call;
import retrofit2.Response;

public class MuvPostWorker extends Worker {

    public MuvPostWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Failures return a single prebuilt "is_has_failed" Data. Success returns no output data, even
     * when the page had nothing to store.
     */
    @NonNull
    @Override
    public final Result doWork() {
        Context context = getApplicationContext();
        // Without "module_id" this is -1. Module lookup, token and page state all then use -1 as
        // the key.
        int moduleId = getInputData().getInt("module_id", -1);
        Map<String, Object> stringObjectMap = new HashMap<>();
        // This failure payload is built before the try, so the catch block can return it as well.
        stringObjectMap.put("is_has_failed", Boolean.TRUE);
        Data resultData = new Data(stringObjectMap);
        Data.toByteArrayInternal(resultData);
        try {
            AppContainer appContainer = ((MyApplication) context).getAppContainer();
            String cat_id = getInputData().getString("cat_id");

            AppDatabase db = (AppDatabase) appContainer.database;
            // Any exception from this lookup, including a missing module row, ends in the catch
            // below and fails the job.
            String categoryKey = db.muvModuleDao().getModule(moduleId).categoryKey;

            boolean isLoadMore = getInputData().getBoolean("is_load_more", false);

            String url = "";
            String exclude = "";
            int postPerPage = 15;
            String googleBlogId = "";
            String googleApiKey = "";
            ModuleMuv moduleMuv = BundleConverter.getModuleMuv(context);
            if (moduleMuv != null) {
                url = moduleMuv.url;
                googleBlogId = moduleMuv.googleBlogId;
                googleApiKey = RemoteConfig.getGoogleApiKey();
                exclude = moduleMuv.exclude;
                // Page size has a floor of 15. A configured 5 becomes 15, and 30 stays 30.
                postPerPage = moduleMuv.postPerPage < 15 ? 15 : moduleMuv.postPerPage;
            }
            // Blogger is used when both the url and the blog id are set, WordPress otherwise
            boolean isBlogger = !TextUtils.isEmpty(url.trim()) && !TextUtils.isEmpty(googleBlogId.trim());
            if (isBlogger) {
                // The token is stored per module, so paging in one module does not move another
                // module's position.
                String nextPageToken = PrefsStore.getNextPageToken(context, moduleId);
                Call<BloggerPost> call = null;
                // Load-more needs a stored token, and a first load needs none. Any other
                // combination leaves call null and fails the job, just as the last page does once
                // it has cleared the token.
                if (isLoadMore) {
                    if (!TextUtils.isEmpty(nextPageToken)) {
                        call = BloggerRestClient.getBloggerInterface()
                                .getPostsByCategories(googleBlogId, cat_id, categoryKey, nextPageToken, postPerPage, googleApiKey);
                    }
                } else {
                    if (TextUtils.isEmpty(nextPageToken)) {
                        call = BloggerRestClient.getBloggerInterface()
                                .getPostsByCategories(googleBlogId, cat_id, categoryKey, postPerPage, googleApiKey);
                    }
                }
                if (call != null) {
                    Call<BloggerPost> finalCall = call;
                    Response<BloggerPost> response = finalCall.execute();
                    boolean isSuccessful = response.isSuccessful();
                    if (!isSuccessful) {
                        // The loading flag is reset before each return, so a failed run leaves no
                        // module marked as busy.
                        PrefsStore.setCurrentMuvPageLoading(context, moduleId, false);
                        return Result.failure(resultData);
                    }

                    BloggerPost posts = response.body();
                    if (posts != null) {
                        if (posts.items != null && !posts.items.isEmpty()) {
                            String nextPage = posts.nextPageToken;
                            // The token is updated only for a page with items. It is rewritten
                            // only when it differs without regard to case, and an empty token from
                            // the server clears it.
                            String existingNextPage = PrefsStore.getNextPageToken(context, moduleId);
                            if (!TextUtils.isEmpty(nextPage)) {
                                if (!existingNextPage.equalsIgnoreCase(nextPage)) {
                                    PrefsStore.setNextPageToken(context, nextPage, moduleId);
                                }
                            } else {
                                PrefsStore.setNextPageToken(context, "", moduleId);
                            }

                            // Unlike the search worker, the job still succeeds when the response
                            // had no items or every item was filtered out.
                            saveBloggerItems(moduleId, appContainer, posts.items);
                        }
                    }
                } else {
                    PrefsStore.setCurrentMuvPageLoading(context, moduleId, false);
                    return Result.failure(resultData);
                }
            } else {
                int currentPage = 1;
                if (isLoadMore) {
                    // Load-more asks for the module's stored page plus one: stored 3 requests page
                    // 4. A first load always asks for page 1.
                    currentPage = PrefsStore.getPageNumber(context, moduleId);
                    currentPage = currentPage + 1;
                }
                Response<List<Post>> response = WPMuvRestClient.getWpMuvInterface(context).getPostsByCategories(
                        cat_id, exclude, categoryKey, currentPage, postPerPage
                ).execute();

                boolean isSuccessful = response.isSuccessful();
                if (!isSuccessful) {
                    PrefsStore.setCurrentMuvPageLoading(context, moduleId, false);
                    return Result.failure(resultData);
                }

                List<Post> posts = response.body();
                if (posts != null) {
                    if (!posts.isEmpty()) {
                        // The page number is saved only after a load-more page returned posts, so
                        // an empty page is requested again next time.
                        if (isLoadMore) {
                            PrefsStore.setPageNumber(context, moduleId, currentPage);
                        }
                        saveWordpressPosts(moduleId, appContainer, posts);
                    }
                }
            }
        } catch (Exception oe) {
            // Covers the ClassCastException from a context that is not MyApplication, as well as
            // I/O errors from execute().
            PrefsStore.setCurrentMuvPageLoading(context, moduleId, false);
            return Result.failure(resultData);
        }
        PrefsStore.setCurrentMuvPageLoading(context, moduleId, false);
        return Result.success();
    }

    /**
     * Turns Blogger items into MuvPostEntity rows for module am_id and inserts them as one batch.
     * It returns nothing, so its outcome does not change the job result.
     */
    public final void saveBloggerItems(int am_id, AppContainer appContainer, List<Item> items) {
        List<MuvPostEntity> itemEntityList = new ArrayList<>();
        for (Item item : items) {
            try {
                BaseBundle itemBundle = BundleConverter.fromBloggerItem(getApplicationContext(), item, true);
                if (itemBundle.isEmpty()) {
                    continue;
                }

                boolean is_country_blocked = itemBundle.getBoolean("is_country_blocked", false);
                // Here country-blocked items are always skipped. No remote switch gates this
                // check, unlike in the search worker.
                if (is_country_blocked) {
                    continue;
                }

                // Excluded items are also dropped. The exclude setting reaches only the WordPress
                // request, so for Blogger the converter's flag is the only filter.
                boolean is_excluded = itemBundle.getBoolean("is_excluded", false);
                if (is_excluded) {
                    continue;
                }

                MuvPostEntity itemEntity = new MuvPostEntity();
                itemEntity.postId = item.id;
                itemEntity.moduleId = am_id;
                itemEntity.module = itemBundle.getString("m_module", "");
                itemEntity.modulePlayer = itemBundle.getString("m_module_player", "");
                itemEntity.title = itemBundle.getString("title");
                itemEntity.date = itemBundle.getString("date");
                itemEntity.dateMillis = itemBundle.getLong("date_millis");
                itemEntity.content = itemBundle.getString("content");
                itemEntity.format = itemBundle.getString("format");
                itemEntity.duration = itemBundle.getString("duration");
                itemEntity.poster = itemBundle.getString("poster");
                itemEntity.thumb = itemBundle.getString("thumb");
                itemEntity.thumbFull = itemBundle.getString("thumbFull");
                itemEntity.streamData = itemBundle.getString("stream_data");
                itemEntity.bloggerUrl = itemBundle.getString("b_url");
                itemEntity.categories = itemBundle.getString("b_categories");
                itemEntity.tags = itemBundle.getString("b_tags");
                itemEntity.badge1 = itemBundle.getString("badge1");
                itemEntity.badge2 = itemBundle.getString("badge2");
                itemEntity.badge3 = itemBundle.getString("badge3");
                itemEntity.savedAt = System.currentTimeMillis();

                itemEntityList.add(itemEntity);
            } catch (Exception ignored) {
                //ignored
            }
        }
        // When all items are skipped nothing is inserted, and the table stays as it was.
        if (!itemEntityList.isEmpty()) {
            AppDatabase db = (AppDatabase) appContainer.database;
            db.muvPostDao().insertPosts(itemEntityList);
        }
    }

    /**
     * Uses the same per-item try, filters and field mapping as saveBloggerItems.
     */
    public final void saveWordpressPosts(int am_id, AppContainer appContainer, List<Post> items) {
        List<MuvPostEntity> itemEntityList = new ArrayList<>();
        for (Post item : items) {
            try {
                BaseBundle itemBundle = BundleConverter.fromWordpressPost(getApplicationContext(), item, true);
                if (itemBundle.isEmpty()) {
                    continue;
                }

                boolean is_country_blocked = itemBundle.getBoolean("is_country_blocked", false);
                if (is_country_blocked) {
                    continue;
                }

                boolean is_excluded = itemBundle.getBoolean("is_excluded", false);
                if (is_excluded) {
                    continue;
                }

                MuvPostEntity itemEntity = new MuvPostEntity();
                // The numeric WordPress id is stored as a string so it shares the postId column
                // with Blogger ids.
                itemEntity.postId = String.valueOf(item.id);
                itemEntity.moduleId = am_id;
                itemEntity.module = itemBundle.getString("m_module", "");
                itemEntity.modulePlayer = itemBundle.getString("m_module_player", "");
                itemEntity.title = itemBundle.getString("title");
                itemEntity.date = itemBundle.getString("date");
                itemEntity.dateMillis = itemBundle.getLong("date_millis");
                itemEntity.content = itemBundle.getString("content");
                itemEntity.format = itemBundle.getString("format");
                itemEntity.duration = itemBundle.getString("duration");
                itemEntity.poster = itemBundle.getString("poster");
                itemEntity.thumb = itemBundle.getString("thumb");
                itemEntity.thumbFull = itemBundle.getString("thumbFull");
                itemEntity.streamData = itemBundle.getString("stream_data");
                itemEntity.bloggerUrl = itemBundle.getString("b_url");
                itemEntity.categories = itemBundle.getString("b_categories");
                itemEntity.tags = itemBundle.getString("b_tags");
                itemEntity.badge1 = itemBundle.getString("badge1");
                itemEntity.badge2 = itemBundle.getString("badge2");
                itemEntity.badge3 = itemBundle.getString("badge3");
                itemEntity.savedAt = System.currentTimeMillis();


                itemEntityList.add(itemEntity);
            } catch (Exception ignored) {
            }
        }
        if (!itemEntityList.isEmpty()) {
            AppDatabase db = (AppDatabase) appContainer.database;
            db.muvPostDao().insertPosts(itemEntityList);
        }
    }
}
