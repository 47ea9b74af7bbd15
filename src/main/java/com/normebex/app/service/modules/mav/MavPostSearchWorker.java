/*
 * Runs one search against the configured MAV source and stores the matching posts in the local
 * search table. doWork reads the query and a load-more flag from the input data, takes its
 * settings from the sub-module config, and searches Blogger when both a URL and a blog id are set,
 * otherwise WordPress. Paging state lives in default shared preferences as a Blogger next-page
 * token or a WordPress page number. Each branch hands the results to saveBloggerItems or
 * savePosts, whose boolean tells doWork whether anything was stored. The outcome is success, a
 * no_results_found failure or an is_has_failed failure.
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
import androidx.preference.PreferenceManager;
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

import entity.MavSearchEntity;

import retrofit2.Response;

public class MavPostSearchWorker extends Worker {

    public MavPostSearchWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Puts the flag under the is_has_failed key so that error exits report it the same way; doWork
     * passes false only on its single success path.
     */
    public final Data createResult(boolean isFailed) {
        HashMap<String, Object> outputData = new HashMap<>();
        outputData.put("is_has_failed", isFailed);
        Data result = new Data(outputData);
        // The serialized bytes are discarded; only the Data object is returned.
        Data.toByteArrayInternal(result);

        return result;
    }

    /**
     * Converts each Blogger item through BundleConverter and inserts the usable ones into the
     * search table in one batch. An item is skipped when its bundle is empty, when it is country
     * blocked while the remote search restriction check is on, or when any exception is thrown
     * while converting or copying it, so one bad item never stops the rest. Returns true only if
     * at least one entity was inserted: with the check on and 2 of 3 items blocked, it inserts 1
     * and returns true.
     */
    public final boolean saveBloggerItems(AppContainer repository, List<Item> items) {
        List<MavSearchEntity> entityList = new ArrayList<>();

        for (Item item : items) {
            try {
                BaseBundle bundle = BundleConverter.itemToBundle(getApplicationContext(), item, true);

                if (bundle.isEmpty())
                    continue;

                boolean isCountryBlocked = bundle.getBoolean("is_country_blocked", false);

                // Blocked items are kept when the remote flag is off.
                if (RemoteConfig.isCheckCountryRestrictionSearch() && isCountryBlocked)
                    continue;

                MavSearchEntity entity = new MavSearchEntity();

                // The Blogger item id is already a string and is used as is, while savePosts
                // converts the numeric WordPress id.
                entity.id = item.id;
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
                // Each entity gets its own current time, taken as it is built.
                entity.timestamp = System.currentTimeMillis();

                entityList.add(entity);
            } catch (Exception e) {
                // ignored
            }
        }

        // insertAll runs only with a non-empty list, and this return value is what doWork uses as
        // isFound.
        if (!entityList.isEmpty()) {
            ((AppDatabase) repository.database).getMavSearchDao().insertAll(entityList);
            return true;
        }

        return false;
    }

    /**
     * Applies the same filtering and field copy as saveBloggerItems to WordPress posts, with the
     * numeric post id turned into a string. Returns true only when at least one post was inserted.
     */
    public final boolean savePosts(AppContainer repository, List<Post> posts) {
        List<MavSearchEntity> entityList = new ArrayList<>();

        for (Post post : posts) {
            try {
                BaseBundle bundle = BundleConverter.postToBundle(getApplicationContext(), post, true);

                if (bundle.isEmpty())
                    continue;

                boolean isCountryBlocked = bundle.getBoolean("is_country_blocked", false);

                if (RemoteConfig.isCheckCountryRestrictionSearch() && isCountryBlocked)
                    continue;

                MavSearchEntity entity = new MavSearchEntity();

                entity.id = String.valueOf(post.id);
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

        if (!entityList.isEmpty()) {
            ((AppDatabase) repository.database).getMavSearchDao().insertAll(entityList);
            return true;
        }

        return false;
    }

    @NonNull
    @Override
    public final Result doWork() {
        try {
            Context context = getApplicationContext();
            AppContainer repository = ((MyApplication) context).getRepository();

            // A missing query key leaves searchQuery null, and it is passed to both search calls
            // unchanged.
            String searchQuery = getInputData().getString("search_query");
            boolean isLoadMore = getInputData().getBoolean("is_load_more", false);

            SubModuleMav subModuleMav = BundleConverter.getSubModuleMav(context);

            String mainUrl;
            String bloggerId;
            String bloggerApiKey;
            String bloggerInclude;
            String bloggerSearchOrderBy;
            int bloggerPostPerPage;

            String wpSearchOrderBy;
            String wpInclude;
            int wpPostPerPage;

            if (subModuleMav != null) {
                mainUrl = subModuleMav.url;
                bloggerId = subModuleMav.googleBlogId;
                bloggerApiKey = RemoteConfig.getBloggerMavApiKey();
                String include = subModuleMav.include;
                // A null or empty include becomes an empty string before it is sent to either API.
                bloggerInclude = TextUtils.isEmpty(include) ? "" : include;

                wpInclude = bloggerInclude;

                bloggerSearchOrderBy = subModuleMav.searchOrderBy;
                wpSearchOrderBy = bloggerSearchOrderBy;

                // Page size never drops below 15: a configured 10 becomes 15, and a configured 30
                // stays 30.
                bloggerPostPerPage = subModuleMav.postPerPage >= 15
                        ? subModuleMav.postPerPage : 15;

                wpPostPerPage = bloggerPostPerPage;
            } else {
                // Without a sub-module config the URL and blog id are empty, so the WordPress
                // branch is always taken.
                bloggerSearchOrderBy = "relevance";
                wpSearchOrderBy = bloggerSearchOrderBy;

                bloggerPostPerPage = 15;
                wpPostPerPage = bloggerPostPerPage;

                mainUrl = "";
                bloggerId = "";
                bloggerApiKey = "";

                bloggerInclude = "";
                wpInclude = bloggerInclude;
            }

            // Both values must be non-blank after trimming for the Blogger path, so a URL of only
            // spaces counts as missing. A null URL or blog id throws here and ends in the
            // is_has_failed result from the catch.
            boolean hasBlogger = !TextUtils.isEmpty(mainUrl.trim())
                    && !TextUtils.isEmpty(bloggerId.trim());

            if (hasBlogger) {
                Response<BloggerPost> postResponse;

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                // The token stored by the previous search page decides which request, if any, is
                // sent below.
                String oldMavSearchQueryCache = sharedPref.getString("blogger_mav_next_page_token_search", "");

                if (isLoadMore) {
                    // A load-more needs a stored token. Without one there is no next page, the
                    // response stays null, and the worker fails with is_has_failed.
                    if (!TextUtils.isEmpty(oldMavSearchQueryCache)) {
                        postResponse = BloggerRestClient.getBloggerInterface()
                                .searchPost(bloggerId, searchQuery, bloggerInclude, bloggerSearchOrderBy,
                                        oldMavSearchQueryCache, bloggerPostPerPage, bloggerApiKey)
                                .execute();
                    } else {
                        postResponse = null;
                    }
                } else {
                    if (TextUtils.isEmpty(oldMavSearchQueryCache)) {
                        postResponse = BloggerRestClient.getBloggerInterface()
                                .searchPost(bloggerId, searchQuery, bloggerInclude, bloggerSearchOrderBy,
                                        bloggerPostPerPage, bloggerApiKey)
                                .execute();
                    } else {
                        postResponse = null;
                    }
                }

                if (postResponse != null && postResponse.isSuccessful()) {
                    boolean isFound = false;
                    BloggerPost postList = postResponse.body();

                    if (postList != null) {
                        if (postList.items != null && !postList.items.isEmpty()) {

                            // The token is rewritten only when it changes, ignoring case. It is
                            // cleared when the response has none, so the next load-more finds no
                            // token and fails.
                            String newMavSearchQuery = postList.nextPageToken;

                            SharedPreferences sharedPref2 = PreferenceManager.getDefaultSharedPreferences(context);
                            String oldMavSearchQuery = sharedPref2.getString("blogger_mav_next_page_token_search", "");

                            if (!TextUtils.isEmpty(newMavSearchQuery)) {
                                if (!oldMavSearchQuery.equalsIgnoreCase(newMavSearchQuery))
                                    PrefsStore.setBloggerMavNextPageTokenSearch(context, newMavSearchQuery);
                            } else
                                PrefsStore.setBloggerMavNextPageTokenSearch(context, "");

                            // isFound is true only if saveBloggerItems inserted at least one item,
                            // so a page whose items were all filtered counts as no results.
                            isFound = saveBloggerItems(repository, postList.items);
                        }
                    }

                    // The token has already been updated at this point. The empty outcome is
                    // returned as a failure carrying no_results_found instead of is_has_failed.
                    if (!isFound) {
                        // No results found
                        HashMap<String, Object> outputData = new HashMap<>();
                        outputData.put("no_results_found", true);
                        Data result = new Data(outputData);
                        Data.toByteArrayInternal(result);

                        return Result.failure(result);
                    }
                } else {
                    // A null response from the token checks and an unsuccessful HTTP status both
                    // end here.
                    return Result.failure(createResult(true));
                }
            } else {
                int pageNumber = 1;

                if (isLoadMore) {
                    SharedPreferences mavSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                    // Load-more asks for the stored page plus one. With nothing stored, the
                    // default 1 gives page 2; a stored 3 gives page 4.
                    pageNumber = mavSharedPref.getInt("wp_mav_page_number_search", 1) + 1;
                }

                Response<List<Post>> mavPostsResultCallBody = WPMavRestClient.getWpInterface(context)
                        .searchPost(searchQuery, wpSearchOrderBy, wpInclude, pageNumber, wpPostPerPage)
                        .execute();

                if (mavPostsResultCallBody.isSuccessful()) {
                    boolean isFound = false;
                    List<Post> mavPostsResult = mavPostsResultCallBody.body();

                    if (mavPostsResult != null) {
                        if (!mavPostsResult.isEmpty()) {
                            // The page number is written back only on a load-more that returned
                            // posts, so a first search never changes it and an empty page does not
                            // advance it.
                            if (isLoadMore)
                                PrefsStore.setWpMavPageNumberSearch(context, pageNumber);

                            isFound = savePosts(repository, mavPostsResult);
                        }
                    }

                    if (!isFound) {
                        // No results found
                        HashMap<String, Object> outputData = new HashMap<>();
                        outputData.put("no_results_found", true);
                        Data result = new Data(outputData);
                        Data.toByteArrayInternal(result);

                        return Result.failure(result);
                    }
                } else {
                    return Result.failure(createResult(true));
                }
            }
        } catch (Exception e) {
            // Any exception, including network errors thrown by execute, ends in the is_has_failed
            // result.
            return Result.failure(createResult(true));
        }

        // Reached only when the chosen branch stored at least one entity.
        return Result.success(createResult(false));
    }
}
