/*
 * Runs one search page as a WorkManager job against a Blogger blog or a WordPress site and stores
 * the hits as search-result rows through the app's container. doWork reads the query and a
 * load-more flag from its input, takes endpoint and paging settings from ModuleMuv, picks a
 * backend, sends one blocking request, and hands the items to the matching save method. Paging
 * state persists between runs in the default shared preferences: a page token for Blogger and a
 * page number for WordPress. Each outcome is reported to observers as output Data, under either
 * "is_has_failed" or "no_results_found".
 */
package com.normebex.app.service.modules.muv;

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
import com.normebex.app.api.wordpress.model.Post;
import com.normebex.app.api.wordpress.muv.WPMuvRestClient;
import com.normebex.app.model.modules.muv.ModuleMuv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import entity.SearchResultEntity;

import retrofit2.Call;
import retrofit2.Response;

public class MuvPostSearchWorker extends Worker {

    public MuvPostSearchWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Success carries "is_has_failed" false. Network, HTTP and conversion failures carry
     * "is_has_failed" true. A response that leaves nothing to store carries only
     * "no_results_found" true, so observers can tell an empty search apart from an error.
     */
    @NonNull
    @Override
    public final Result doWork() {
        Context context = getApplicationContext();
        try {

            AppContainer appContainer = ((MyApplication) context).getAppContainer();
            // Data.getString returns null when the key is missing, and that null is passed on to
            // the search call unchanged.
            String searchQuery = getInputData().getString("search_query");
            boolean isLoadMore = getInputData().getBoolean("is_load_more", false);

            String url = "";
            String include = "";
            // When ModuleMuv is null these defaults stand, and the empty url sends the job down
            // the WordPress branch.
            int postPerPage = 15;
            String orderBy = "relevance";
            String googleBlogId = "";
            String googleApiKey = "";
            ModuleMuv moduleMuv = BundleConverter.getModuleMuv(context);
            if (moduleMuv != null) {
                url = moduleMuv.url;
                googleBlogId = moduleMuv.googleBlogId;
                googleApiKey = RemoteConfig.getGoogleApiKey();
                include = moduleMuv.include;
                // TextUtils.isEmpty is true for null as well, so this turns a null include into ""
                // before it reaches the request.
                if (TextUtils.isEmpty(include)) {
                    include = "";
                }
                orderBy = moduleMuv.searchOrderBy;
                // Page size has a floor of 15. A configured 10 becomes 15, and 20 stays 20.
                postPerPage = moduleMuv.postPerPage < 15 ? 15 : moduleMuv.postPerPage;
            }
            // Blogger is used when both the url and the blog id are set, WordPress otherwise
            boolean isBlogger = !TextUtils.isEmpty(url.trim()) && !TextUtils.isEmpty(googleBlogId.trim());
            if (isBlogger) {
                SharedPreferences prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
                // The token stored by an earlier page decides which request may be sent.
                String nextPageToken = prefs.getString("blogger_muv_next_page_token_search", "");
                Call<BloggerPost> call = null;
                // Load-more needs a stored token. A first-page search needs the stored token to be
                // empty, so a new search runs only once the leftover token has been cleared. In
                // any other combination call stays null and the job fails below.
                if (isLoadMore) {
                    if (!TextUtils.isEmpty(nextPageToken)) {
                        call = BloggerRestClient.getBloggerInterface()
                                .searchPost(googleBlogId, searchQuery, include, orderBy, nextPageToken, postPerPage, googleApiKey);
                    }
                } else {
                    if (TextUtils.isEmpty(nextPageToken)) {
                        call = BloggerRestClient.getBloggerInterface()
                                .searchPost(googleBlogId, searchQuery, include, orderBy, postPerPage, googleApiKey);
                    }
                }

                if (call != null) {
                    Call<BloggerPost> finalCall = call;
                    Response<BloggerPost> response = finalCall.execute();
                    boolean isSuccessful = response.isSuccessful();
                    // A non-2xx HTTP status counts as a failure, the same as an exception.
                    if (!isSuccessful) {
                        Data resultData = createResultData(true);
                        return Result.failure(resultData);
                    }
                    boolean hasItems = false;
                    BloggerPost posts = response.body();
                    if (posts != null) {
                        if (posts.items != null && !posts.items.isEmpty()) {
                            // The token is only touched when the page has items. It is rewritten
                            // only if it differs, compared without case, from the stored one.
                            String nextPage = posts.nextPageToken;
                            SharedPreferences appPrefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
                            String existingNextPage = appPrefs.getString("blogger_muv_next_page_token_search", "");
                            if (!TextUtils.isEmpty(nextPage)) {
                                if (!existingNextPage.equalsIgnoreCase(nextPage)) {
                                    PrefsStore.setSearchNextPageToken(context, nextPage);
                                }
                            } else {
                                // The last page clears the token. A later load-more then finds it
                                // empty, sends no request and fails with "is_has_failed".
                                PrefsStore.setSearchNextPageToken(context, "");
                            }

                            // hasItems is false when every item was skipped or failed conversion,
                            // and that case is reported as no results.
                            hasItems = saveBloggerItems(appContainer, posts.items);
                        }
                    }

                    if (!hasItems) {
                        Map<String, Object> stringObjectMap = new HashMap<>();
                        stringObjectMap.put("no_results_found", true);
                        Data resultData = new Data(stringObjectMap);
                        Data.toByteArrayInternal(resultData);
                        return Result.failure(resultData);
                    }

                } else {
                    // This is reached when the token rule above left no request to send.
                    Data resultData = createResultData(true);
                    return Result.failure(resultData);
                }
            } else {
                // A fresh search always asks for page 1. Load-more asks for the stored page plus
                // one: stored 2 requests page 3, and a missing value defaults to 1 and requests
                // page 2.
                int currentPage = 1;
                if (isLoadMore) {
                    SharedPreferences prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
                    currentPage = prefs.getInt("wp_muv_page_number_search", 1);
                    currentPage = currentPage + 1;
                }
                Response<List<Post>> response = WPMuvRestClient.getWpMuvInterface(context).searchPost(
                        searchQuery, orderBy, include, currentPage, postPerPage
                ).execute();

                boolean isSuccessful = response.isSuccessful();
                if (!isSuccessful) {
                    Data resultData = createResultData(true);
                    return Result.failure(resultData);
                }

                boolean hasItems = false;
                List<Post> posts = response.body();
                if (posts != null) {
                    if (!posts.isEmpty()) {
                        if (isLoadMore) {
                            // The page number advances only when a load-more page returned posts.
                            // An empty page leaves it where it was, so the same page is requested
                            // next time.
                            PrefsStore.setSearchPageNumber(context, currentPage);
                        }
                        hasItems = saveWordpressPosts(appContainer, posts);
                    }
                }

                if (!hasItems) {
                    Map<String, Object> stringObjectMap = new HashMap<>();
                    stringObjectMap.put("no_results_found", true);
                    Data resultData = new Data(stringObjectMap);
                    Data.toByteArrayInternal(resultData);
                    return Result.failure(resultData);
                }

            }
        } catch (Exception oe) {
            // This catches anything thrown above, including a context that is not MyApplication
            // and I/O errors from execute(), and reports it as a plain failure.
            Data resultData = createResultData(true);
            return Result.failure(resultData);
        }
        // Reached only when one of the branches stored at least one row.
        Data resultData = createResultData(false);
        return Result.success(resultData);
    }


    /**
     * Builds output Data holding the single boolean key "is_has_failed".
     */
    public final Data createResultData(boolean has_failed) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("is_has_failed", has_failed);
        Data resultData = new Data(stringObjectMap);
        Data.toByteArrayInternal(resultData);
        return resultData;

    }

    /**
     * Converts Blogger items into SearchResultEntity rows and inserts them in one batch. It
     * returns whether anything was inserted, and doWork uses that to choose between success and
     * "no_results_found".
     */
    public final boolean saveBloggerItems(AppContainer appContainer, List<Item> items) {
        List<SearchResultEntity> itemEntityList = new ArrayList<>();
        for (Item item : items) {
            // The try is per item, so a conversion error drops only that item and the loop goes
            // on.
            try {

                BaseBundle itemBundle = BundleConverter.fromBloggerItem(getApplicationContext(), item, true);
                if (itemBundle.isEmpty()) {
                    continue;
                }

                boolean is_country_blocked = itemBundle.getBoolean("is_country_blocked", false);
                // Country-blocked items are skipped only while the remote flag is on. Otherwise
                // they are stored like any other item.
                if (RemoteConfig.isCountryBlockEnabled()) {
                    if (is_country_blocked) {
                        continue;
                    }
                }

                SearchResultEntity itemEntity = new SearchResultEntity();
                itemEntity.postId = item.id;

                itemEntity.module = itemBundle.getString("m_module", "");
                itemEntity.modulePlayer = itemBundle.getString("m_module_player", "");
                itemEntity.title = itemBundle.getString("title");
                itemEntity.date = itemBundle.getString("date");
                // Missing bundle keys give null for getString and 0 for getLong. Only module and
                // modulePlayer fall back to "".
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
        // An all-skipped page makes no insert call.
        if (!itemEntityList.isEmpty()) {
            appContainer.insertSearchResults(itemEntityList);
            return true;
        }
        return false;
    }

    /**
     * Uses the same filtering and field mapping as saveBloggerItems, except that the numeric
     * WordPress id is turned into a string so both backends fill the same postId column.
     */
    public final boolean saveWordpressPosts(AppContainer appContainer, List<Post> items) {
        List<SearchResultEntity> itemEntityList = new ArrayList<>();
        for (Post item : items) {
            try {
                BaseBundle itemBundle = BundleConverter.fromWordpressPost(getApplicationContext(), item, true);
                if (itemBundle.isEmpty()) {
                    continue;
                }

                boolean is_country_blocked = itemBundle.getBoolean("is_country_blocked", false);
                if (RemoteConfig.isCountryBlockEnabled()) {
                    if (is_country_blocked) {
                        continue;
                    }
                }

                SearchResultEntity itemEntity = new SearchResultEntity();
                itemEntity.postId = String.valueOf(item.id);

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
            appContainer.insertSearchResults(itemEntityList);
            return true;
        }
        return false;
    }
}
