/*
 * Runs a post search as a WorkManager job and caches the matching posts as MicSearchEntity rows.
 * doWork reads the search_query and is_load_more inputs and chooses the Blogger client when both
 * the module url and googleBlogId are non-blank, otherwise the WordPress client. It pages through
 * results with a next-page token (Blogger) or a page number (WordPress) kept in the default shared
 * preferences. saveBloggerItems and saveWpPosts turn each API item into a bundle through
 * BundleConverter, drop the ones that are filtered out, and bulk-insert the rest. The output data
 * carries no_results_found when nothing was saved, or is_has_failed for request errors and
 * exceptions.
 */
package com.normebex.app.service.modules.mic;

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
import com.normebex.app.api.wordpress.mic.WPMicRestClient;
import com.normebex.app.api.wordpress.model.Post;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.modules.mic.ModuleMic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import entity.MicSearchEntity;

import retrofit2.Response;

public class MicPostSearchWorker extends Worker {

    public MicPostSearchWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public final Result doWork() {
        Context context = getApplicationContext();
        try {
            MyApplication myApplication = (MyApplication) context;
            AppContainer appContainer = myApplication.getAppContainer();

            String mSearchQuery = getInputData().getString("search_query");
            boolean mIsLoadMore = getInputData().getBoolean("is_load_more", false);

            // These defaults apply when no ModuleMic is configured: the empty url and token send
            // the search down the WordPress branch, ordered by "relevance" with 15 per page.
            String mUrl = "", mToken = "", mPage = "relevance", mCountry = "", mContentQuery = "";
            boolean mIterate = true;
            int mPerPage = 15;
            ModuleMic moduleMic = BundleConverter.getModuleMic(context);
            if (moduleMic != null) {
                mUrl = moduleMic.url;
                mToken = moduleMic.googleBlogId;
                mCountry = RemoteConfig.getCountryCode();
                mContentQuery = moduleMic.include;
                // TextUtils.isEmpty treats null as empty, so a null include value becomes ""
                // before it is sent as the content query.
                if (TextUtils.isEmpty(mContentQuery)) {
                    mContentQuery = "";
                }
                mPage = moduleMic.searchOrderBy;
                int s = moduleMic.postPerPage;
                // The page size is never below 15: a configured 10 becomes 15, while 20 stays 20.
                mPerPage = s >= 15 ? s : 15;
            }

            // If url or googleBlogId is null, trim() throws here, and the catch below reports
            // is_has_failed.
            mIterate = (!TextUtils.isEmpty(mUrl.trim()) && !TextUtils.isEmpty(mToken.trim())); // if blogger

            if (mIterate) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
                Response<BloggerPost> r = null;
                String nextPageToken = sharedPreferences.getString("blogger_mic_next_page_token_search", "");
                // Load-more only calls the API when a token from an earlier page is stored. A
                // fresh search only calls it when no token is stored. In every other case r stays
                // null and the job ends with is_has_failed true.
                if (mIsLoadMore) {
                    if (!TextUtils.isEmpty(nextPageToken)) {
                        r = BloggerRestClient.getBloggerInterface().searchPost(
                                mToken,
                                mSearchQuery,
                                mContentQuery,
                                mPage,
                                nextPageToken,
                                mPerPage,
                                mCountry).execute();
                    }
                } else {
                    if (TextUtils.isEmpty(nextPageToken)) {
                        r = BloggerRestClient.getBloggerInterface().searchPost(
                                mToken,
                                mSearchQuery,
                                mContentQuery,
                                mPage,
                                mPerPage,
                                mCountry).execute();
                    }
                }
                if (r != null && r.isSuccessful()) {
                    BloggerPost bloggerMicPosts = r.body();
                    boolean iterateSuccess = false;
                    // Flag for checking if any posts were saved

                    if (bloggerMicPosts != null) {
                        if (bloggerMicPosts.items != null) {
                            if (!bloggerMicPosts.items.isEmpty()) {
                                // A non-empty token from the response replaces the stored one
                                // unless the two match ignoring case. An empty token clears the
                                // stored one, so a later load-more makes no request.
                                String temp = bloggerMicPosts.nextPageToken;
                                String n = sharedPreferences.getString("blogger_mic_next_page_token_search", "");
                                if (!TextUtils.isEmpty(temp)) {
                                    if (!n.equalsIgnoreCase(temp)) {
                                        PrefsStore.setBloggerMicNextPageTokenSearch(context, temp);
                                    }
                                } else {
                                    PrefsStore.setBloggerMicNextPageTokenSearch(context, "");
                                }
                                // Only a non-empty item list is saved. A null body, null items or
                                // an empty list leaves iterateSuccess false.
                                iterateSuccess = saveBloggerItems(appContainer, bloggerMicPosts.items);
                            }
                        }
                    }

                    // This also covers the case where every item was filtered out or failed to
                    // convert. Callers can then tell "no results" apart from a failed request,
                    // which carries is_has_failed.
                    if (!iterateSuccess) { // Nothing saved: report that no results were found
                        HashMap<String, Object> m = new HashMap<>();
                        m.put("no_results_found", true);
                        Data outputData = new Data(m);
                        Data.toByteArrayInternal(outputData);
                        return new Result.Failure(outputData);
                    }
                } else {
                    // This is reached on a non-2xx response or when no request was made because of
                    // the token rules above.
                    Data outputData = createResult(true);
                    return new Result.Failure(outputData);
                }
            } else {
                // A fresh search asks for page 1. Load-more asks for the stored page plus one, so
                // a stored 2 requests page 3.
                int mPageNumber = 1; //wp
                if (mIsLoadMore) {
                    mPageNumber = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE).getInt("wp_mic_page_number_search", 1) + 1;
                }

                Response<List<Post>> r = WPMicRestClient.getWpMicInterface(context)
                        .searchPost(mSearchQuery,
                                mPage,
                                mContentQuery,
                                mPageNumber,
                                mPerPage).execute();
                if (r.isSuccessful()) {
                    List<Post> wpPosts = r.body();
                    boolean iterateSuccess = false;

                    if (wpPosts != null) {
                        if (!wpPosts.isEmpty()) {
                            if (mIsLoadMore) {
                                // The counter only moves forward after a load-more returns posts,
                                // so an empty page can be retried with the same number. A fresh
                                // search leaves the stored value as it is.
                                PrefsStore.setWpMicPageNumberSearch(context, mPageNumber);
                            }

                            iterateSuccess = saveWpPosts(appContainer, wpPosts);
                        }
                    }

                    if (!iterateSuccess) { // Nothing saved: report that no results were found
                        HashMap<String, Object> m = new HashMap<>();
                        m.put("no_results_found", true);
                        Data outputData = new Data(m);
                        Data.toByteArrayInternal(outputData);
                        return new Result.Failure(outputData);
                    }
                } else {
                    Data outputData = createResult(true);
                    return new Result.Failure(outputData);
                }
            }
        } catch (Exception e) {
            // Network errors thrown by execute(), cast failures and NullPointerExceptions all end
            // here as is_has_failed true.
            Data outputData = createResult(true);
            return new Result.Failure(outputData);
        }
        // Success is only reached after at least one row was inserted, because each branch above
        // returns on an empty save.
        Data outputData = createResult(false);
        return new Result.Success(outputData);
    }

    // Output data carrying the is_has_failed flag
    public final Data createResult(boolean f) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("is_has_failed", f);
        Data outputData = new Data(m);
        Data.toByteArrayInternal(outputData);
        return outputData;
    }


    /**
     * Converts the Blogger items into search rows and inserts them in one call. It returns true
     * only when at least one row was inserted. An item whose conversion throws, or whose bundle is
     * empty, is silently skipped.
     */
    public final boolean saveBloggerItems(AppContainer appContainer, List<Item> items) {
        List<MicSearchEntity> posts = new ArrayList<>();
        for (Item i : items) {
            try {
                BaseBundle b = BundleConverter.fromBloggerItem(getApplicationContext(), i, true);
                if (!b.isEmpty()) {
                    boolean isCountryBlocked = b.getBoolean("is_country_blocked", false);
                    // Country-blocked items are dropped only while the remote country-block switch
                    // is on. MicPostWorker drops them regardless of the switch.
                    if (RemoteConfig.isCountryBlockEnabled()) {
                        if (isCountryBlocked) {
                            continue;
                        }
                    }

                    MicSearchEntity mp = new MicSearchEntity();
                    // The Blogger item id is stored as-is as the post key. The WordPress path
                    // converts its id with String.valueOf.
                    mp.postId = i.id;
                    mp.module = b.getString("m_module", "");
                    mp.modulePlayer = b.getString("m_module_player", "");
                    mp.title = b.getString("title");

                    mp.date = b.getString("date");
                    // getLong returns 0 when the bundle has no date_millis.
                    mp.dateMillis = b.getLong("date_millis");
                    mp.content = b.getString("content");
                    mp.format = b.getString("format");

                    mp.duration = b.getString("duration");
                    mp.poster = b.getString("poster");
                    mp.thumb = b.getString("thumb");
                    mp.thumbFull = b.getString("thumbFull");

                    mp.streamData = b.getString("stream_data");
                    mp.url = b.getString("b_url");
                    mp.categories = b.getString("b_categories");
                    mp.tags = b.getString("b_tags");

                    mp.badge1 = b.getString("badge1");
                    mp.badge2 = b.getString("badge2");
                    mp.badge3 = b.getString("badge3");

                    // Each row gets its own save timestamp from the moment it is built.
                    mp.savedAt = System.currentTimeMillis();
                    posts.add(mp);
                }
            } catch (Exception ignored) {
            }
        }

        if (!posts.isEmpty()) {
            // The database is reached through the AppContainer and cast to AppDatabase to get the
            // search DAO.
            AppDatabase appDatabase = (AppDatabase) appContainer.database;
            appDatabase.micSearchDao().insertAll(posts);
            return true;
        }
        return false;
    }

    /**
     * Works like saveBloggerItems for WordPress posts and has the same true-only-if-inserted
     * result. It does not set module or modulePlayer on the rows it builds.
     */
    public final boolean saveWpPosts(AppContainer appContainer, List<Post> items) {
        List<MicSearchEntity> posts = new ArrayList<>();
        for (Post i : items) {
            try {
                BaseBundle b = BundleConverter.fromWpPost(getApplicationContext(), i, true);
                if (!b.isEmpty()) {
                    boolean isCountryBlocked = b.getBoolean("is_country_blocked", false);
                    if (RemoteConfig.isCountryBlockEnabled()) {
                        if (isCountryBlocked) {
                            continue;
                        }
                    }

                    MicSearchEntity mp = new MicSearchEntity();
                    mp.postId = String.valueOf(i.id);
                    mp.title = b.getString("title");

                    mp.date = b.getString("date");
                    mp.dateMillis = b.getLong("date_millis");
                    mp.content = b.getString("content");
                    mp.format = b.getString("format");

                    mp.duration = b.getString("duration");
                    mp.poster = b.getString("poster");
                    mp.thumb = b.getString("thumb");
                    mp.thumbFull = b.getString("thumbFull");

                    mp.streamData = b.getString("stream_data");
                    mp.url = b.getString("b_url");
                    mp.categories = b.getString("b_categories");
                    mp.tags = b.getString("b_tags");

                    mp.badge1 = b.getString("badge1");
                    mp.badge2 = b.getString("badge2");
                    mp.badge3 = b.getString("badge3");

                    mp.savedAt = System.currentTimeMillis();
                    posts.add(mp);
                }
            } catch (Exception ignored) {
            }
        }

        if (!posts.isEmpty()) {
            AppDatabase appDatabase = (AppDatabase) appContainer.database;
            appDatabase.micSearchDao().insertAll(posts);
            return true;
        }
        return false;
    }
}
