/*
 * Loads one page of MAV posts for a category module and stores them in the local post table,
 * tagged with that module's position. doWork reads the module id, category id and load-more flag,
 * and looks up the category slug in the database. It then fetches from Blogger when the sub-module
 * config has a URL and blog id, or from WordPress otherwise. Paging state is kept per position
 * through PrefsStore, as a Blogger next-page token or a WordPress page number. Every exit clears
 * the position's page-loading flag, and an empty page still counts as success.
 */
package com.normebex.app.service.modules.mav;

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
import com.normebex.app.api.wordpress.mav.WPMavRestClient;
import com.normebex.app.api.wordpress.model.Post;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.modules.mav.SubModuleMav;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import entity.MavPostEntity;

import retrofit2.Response;

public class MavPostWorker extends Worker {

    public MavPostWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Converts each Blogger item to a bundle and batch-inserts the usable ones, tagged with
     * position. Unlike the search worker, country-blocked and excluded items are always dropped,
     * with no remote switch. Empty bundles and items that throw are skipped too. Nothing is
     * inserted when no item survives, and no count is returned, so doWork cannot tell whether
     * anything was stored.
     */
    public final void saveBloggerItems(int position, AppContainer repository, List<Item> items) {

        List<MavPostEntity> entityList = new ArrayList<>();

        for (Item item : items) {
            try {
                BaseBundle bundle = BundleConverter.itemToBundle(getApplicationContext(), item, true);

                if (bundle.isEmpty())
                    continue;

                boolean isCountryBlocked = bundle.getBoolean("is_country_blocked", false);
                boolean isExcluded = bundle.getBoolean("is_excluded", false);

                if (isCountryBlocked || isExcluded)
                    continue;

                MavPostEntity entity = new MavPostEntity();

                entity.id = item.id;
                // position ties each row to the module id it was loaded for.
                entity.position = position;
                entity.module = bundle.getString("m_module", "");
                entity.modulePlayer = bundle.getString("m_module_player", "");

                entity.title = bundle.getString("title");
                entity.date = bundle.getString("date");
                entity.dateMillis = bundle.getLong("date_millis");

                entity.content = bundle.getString("content");
                entity.format = bundle.getString("format");

                entity.duration = bundle.getString("duration");
                entity.poster = bundle.getString("poster");

                entity.thumb = bundle.getString("thumb");
                entity.thumbFull = bundle.getString("thumbFull");
                entity.streamData = bundle.getString("stream_data");

                entity.bUrl = bundle.getString("b_url");
                entity.bCategories = bundle.getString("b_categories");
                entity.bTags = bundle.getString("b_tags");

                entity.badge1 = bundle.getString("badge1");
                entity.badge2 = bundle.getString("badge2");
                entity.badge3 = bundle.getString("badge3");
                entity.timestamp = System.currentTimeMillis();

                entityList.add(entity);
            } catch (Exception e) {
                // ignored
            }
        }

        if (!entityList.isEmpty())
            ((AppDatabase) repository.database).getMavPostDao().insertAll(entityList);
    }

    /**
     * WordPress counterpart of saveBloggerItems with the same filters; the numeric post id is
     * stored as a string.
     */
    public final void savePosts(int position, AppContainer repository, List<Post> posts) {
        List<MavPostEntity> entityList = new ArrayList<>();

        for (Post post : posts) {
            try {
                BaseBundle bundle = BundleConverter.postToBundle(getApplicationContext(), post, true);

                if (bundle.isEmpty())
                    continue;

                boolean isCountryBlocked = bundle.getBoolean("is_country_blocked", false);
                boolean isExcluded = bundle.getBoolean("is_excluded", false);

                if (isCountryBlocked || isExcluded)
                    continue;

                MavPostEntity entity = new MavPostEntity();

                entity.id = String.valueOf(post.id);
                entity.position = position;
                entity.module = bundle.getString("m_module", "");
                entity.modulePlayer = bundle.getString("m_module_player", "");

                entity.title = bundle.getString("title");
                entity.date = bundle.getString("date");
                entity.dateMillis = bundle.getLong("date_millis");

                entity.content = bundle.getString("content");
                entity.format = bundle.getString("format");

                entity.duration = bundle.getString("duration");
                entity.poster = bundle.getString("poster");

                entity.thumb = bundle.getString("thumb");
                entity.thumbFull = bundle.getString("thumbFull");
                entity.streamData = bundle.getString("stream_data");

                entity.bUrl = bundle.getString("b_url");
                entity.bCategories = bundle.getString("b_categories");
                entity.bTags = bundle.getString("b_tags");

                entity.badge1 = bundle.getString("badge1");
                entity.badge2 = bundle.getString("badge2");
                entity.badge3 = bundle.getString("badge3");
                entity.timestamp = System.currentTimeMillis();

                entityList.add(entity);
            } catch (Exception e) {
                // ignored
            }
        }

        if (!entityList.isEmpty())
            ((AppDatabase) repository.database).getMavPostDao().insertAll(entityList);
    }

    @NonNull
    @Override
    public final Result doWork() {
        Context context = getApplicationContext();

        // The value is -1 when the caller gives no module id. It is also the key for the stored
        // paging state and for the loading flag.
        int position = getInputData().getInt("module_id", -1);

        // Built once up front, so the catch block and every failure path share the same
        // is_has_failed result.
        HashMap<String, Object> failedRes = new HashMap<>();
        failedRes.put("is_has_failed", true);

        Data failedResult = new Data(failedRes);
        Data.toByteArrayInternal(failedResult);

        try {
            AppContainer repository = ((MyApplication) context).getRepository();

            String catId = getInputData().getString("cat_id");

            // The slug comes from the stored category for this module; any exception from this
            // lookup lands in the catch below and fails the work.
            String catSlug = ((AppDatabase) repository.database).getCategoryDao().findByModuleId(position).slug;

            boolean isLoadMore = getInputData().getBoolean("is_load_more", false);

            SubModuleMav subModuleMav = BundleConverter.getSubModuleMav(context);

            String mainUrl;
            String bloggerId;
            String bloggerApiKey;
            String bloggerExclude;

            String wpExclude;
            int bloggerPostPerPage;
            int wpPostPerPage;

            if (subModuleMav != null) {
                mainUrl = subModuleMav.url;
                bloggerId = subModuleMav.googleBlogId;
                bloggerApiKey = RemoteConfig.getBloggerMavApiKey();
                // exclude is passed on as stored, without the empty-string fallback the search
                // worker applies to include.
                bloggerExclude = subModuleMav.exclude;

                wpExclude = bloggerExclude;

                // At least 15 posts per page: 0 becomes 15, and 20 stays 20.
                bloggerPostPerPage = subModuleMav.postPerPage >= 15
                        ? subModuleMav.postPerPage : 15;

                wpPostPerPage = bloggerPostPerPage;
            } else {
                bloggerPostPerPage = 15;
                wpPostPerPage = bloggerPostPerPage;

                mainUrl = "";
                bloggerId = "";
                bloggerApiKey = "";

                bloggerExclude = "";
                wpExclude = bloggerExclude;
            }

            // A blank URL or blog id selects WordPress; without a sub-module config both are
            // empty.
            boolean hasBlogger = !TextUtils.isEmpty(mainUrl.trim()) && !TextUtils.isEmpty(bloggerId.trim());

            if (hasBlogger) {
                Response<BloggerPost> postResponse;

                // The token is stored per position, so each category module pages on its own.
                String oldNextPageToken = PrefsStore.getBloggerMavNextPageToken(context, position);

                if (isLoadMore) {
                    // Without a stored token a load-more has no next page; the null response falls
                    // through to the failure branch.
                    if (!TextUtils.isEmpty(oldNextPageToken)) {
                        postResponse = BloggerRestClient.getBloggerInterface()
                                .getPostsByCategories(bloggerId, catId, catSlug, oldNextPageToken,
                                        bloggerPostPerPage, bloggerApiKey)
                                .execute();
                    } else {
                        postResponse = null;
                    }
                } else {
                    // A first load asks for the first page, whatever token is stored.
                    postResponse = BloggerRestClient.getBloggerInterface()
                            .getPostsByCategories(bloggerId, catId, catSlug,
                                    bloggerPostPerPage, bloggerApiKey)
                            .execute();
                }

                if (postResponse != null && postResponse.isSuccessful()) {
                    BloggerPost postList = postResponse.body();

                    if (postList != null) {
                        if (postList.items != null && !postList.items.isEmpty()) {
                            // The token is rewritten only when it differs, ignoring case. It is
                            // cleared when the page has none, so a later load-more for this
                            // position fails.
                            String newNextPageToken = postList.nextPageToken;
                            String currentNextPageToken = PrefsStore.getBloggerMavNextPageToken(context, position);

                            if (!TextUtils.isEmpty(newNextPageToken)) {
                                if (!currentNextPageToken.equalsIgnoreCase(newNextPageToken))
                                    PrefsStore.setBloggerMavNextPageToken(context, newNextPageToken, position);
                            } else
                                PrefsStore.setBloggerMavNextPageToken(context, "", position);

                            // A page whose items were all filtered out still returns success
                            // below, because the save method reports nothing back.
                            saveBloggerItems(position, repository, postList.items);
                        }
                    }
                } else {
                    // The loading flag is cleared before each return, so the position is not left
                    // marked as loading.
                    PrefsStore.setCurrentMavPageLoading(context, position, false);
                    return Result.failure(failedResult);
                }
            } else {
                int pageNumber = 1;

                if (isLoadMore) {
                    // Load-more requests the stored page number plus one, so a stored 2 requests
                    // page 3; a first load always asks for page 1.
                    pageNumber = PrefsStore.getWpMavPageNumber(context, position) + 1;
                }

                Response<List<Post>> mavPostsResultCallBody = WPMavRestClient.getWpInterface(context)
                        .getPostsByCategories(catId, wpExclude, catSlug, pageNumber, wpPostPerPage)
                        .execute();

                if (mavPostsResultCallBody.isSuccessful()) {
                    List<Post> mavPostsResult = mavPostsResultCallBody.body();

                    if (mavPostsResult != null) {
                        if (!mavPostsResult.isEmpty()) {
                            // Only a load-more that returned posts advances the stored page. A
                            // first load leaves it as is, and an empty page neither advances it
                            // nor fails.
                            if (isLoadMore)
                                PrefsStore.setWpMavPageNumber(context, position, pageNumber);

                            savePosts(position, repository, mavPostsResult);
                        }
                    }
                } else {
                    PrefsStore.setCurrentMavPageLoading(context, position, false);
                    return Result.failure(failedResult);
                }
            }
        } catch (Exception e) {
            // Network errors thrown by execute and any other exception end here with the shared
            // failed result.
            PrefsStore.setCurrentMavPageLoading(context, position, false);
            return Result.failure(failedResult);
        }

        // Success carries no output data, even when nothing was inserted.
        PrefsStore.setCurrentMavPageLoading(context, position, false);
        return Result.success();
    }
}
