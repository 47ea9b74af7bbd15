/*
 * Loads one page of posts for a single module in a WorkManager job and caches them as
 * MicPostEntity rows tagged with that module id. doWork finds the module key through micModuleDao
 * using the module_id input. It then calls the Blogger client when url and googleBlogId are both
 * non-blank, else the WordPress client, and pages with a per-module next-page token or page number
 * kept in PrefsStore. saveBloggerPosts and saveWpPosts convert each item through BundleConverter,
 * skip country-blocked and excluded items, and bulk-insert the rest. Each exit of doWork clears
 * the module's current-page-loading flag in PrefsStore.
 */
package com.normebex.app.service.modules.mic;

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
import com.normebex.app.api.wordpress.mic.WPMicRestClient;
import com.normebex.app.api.wordpress.model.Post;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.modules.mic.ModuleMic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import entity.MicPostEntity;

import retrofit2.Response;

public class MicPostWorker extends Worker {

    public MicPostWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public final Result doWork() {
        Context context = getApplicationContext();
        // Defaults to -1 when no module_id is given. The same value keys the DAO lookup, every
        // PrefsStore entry and the saved rows.
        int moduleId = getInputData().getInt("module_id", -1);
        // The failure output is built once and reused by every Failure return below.
        HashMap<String, Object> failedData = new HashMap<>();
        failedData.put("is_has_failed", true);

        Data outputDataFail = new Data(failedData);
        Data.toByteArrayInternal(outputDataFail);

        try {
            MyApplication myApplication = (MyApplication) context;
            AppContainer appContainer = myApplication.getAppContainer();

            String mCategories = getInputData().getString("cat_id");
            boolean mIsLoadMore = getInputData().getBoolean("is_load_more", false);
            // The module key is sent to both APIs with the category id. If getById returns null,
            // this dereference throws and the catch returns Failure.
            String m_id = appContainer.database.micModuleDao().getById(moduleId).moduleKey;

            String mUrl = "", mToken = "", mCountry = "", mExclude = "";
            int mPerPage = 15;
            ModuleMic moduleMic = BundleConverter.getModuleMic(context);
            if (moduleMic != null) {
                mUrl = moduleMic.url;
                mToken = moduleMic.googleBlogId;
                mCountry = RemoteConfig.getCountryCode();
                mExclude = moduleMic.exclude;
                mPerPage = moduleMic.postPerPage;
                // As in the search worker, the page size is raised to at least 15.
                mPerPage = mPerPage >= 15 ? mPerPage : 15;
            }

            // A null url or googleBlogId throws on trim() and is handled by the catch.
            boolean mIterate = (!TextUtils.isEmpty(mUrl.trim()) && !TextUtils.isEmpty(mToken.trim())); // if blogger

            if (mIterate) {
                // Tokens are stored per module id, so each module pages on its own.
                String nextPageToken = PrefsStore.getBloggerMicNextPageToken(context, moduleId);

                Response<BloggerPost> r = null;
                // Load-more needs a stored token and a fresh load needs none. Otherwise r stays
                // null and the job fails below.
                if (mIsLoadMore) {
                    if (!TextUtils.isEmpty(nextPageToken)) {
                        r = BloggerRestClient.getBloggerInterface()
                                .getPostsByCategories(mToken, mCategories, m_id, nextPageToken, mPerPage, mCountry).execute();
                    }
                } else {
                    if (TextUtils.isEmpty(nextPageToken)) {
                        r = BloggerRestClient.getBloggerInterface()
                                .getPostsByCategories(mToken, mCategories, m_id, mPerPage, mCountry).execute();
                    }
                }

                if (r != null && r.isSuccessful()) {
                    BloggerPost bloggerMicPosts = r.body();

                    if (bloggerMicPosts != null) {
                        if (bloggerMicPosts.items != null) {
                            if (!bloggerMicPosts.items.isEmpty()) {
                                // An empty token in the response clears the stored one, which
                                // stops further load-more requests for this module.
                                String temp = bloggerMicPosts.nextPageToken;
                                String n = PrefsStore.getBloggerMicNextPageToken(context, moduleId);
                                if (!TextUtils.isEmpty(temp)) {
                                    if (!n.equalsIgnoreCase(temp)) {
                                        PrefsStore.setBloggerMicNextPageToken(context, temp, moduleId);
                                    }
                                } else {
                                    PrefsStore.setBloggerMicNextPageToken(context, "", moduleId);
                                }

                                // The save result is not checked. A successful response with no
                                // usable posts still ends in Success.
                                saveBloggerPosts(moduleId, appContainer, bloggerMicPosts.items);
                            }
                        }
                    }
                } else {
                    // The loading flag is cleared before each Failure return as well as before
                    // Success, so it is never left set when the job ends.
                    PrefsStore.setCurrentMicPageLoading(context, moduleId, false);
                    return new Result.Failure(outputDataFail);
                }
            } else {
                // The first load uses page 1. Load-more uses the module's stored page plus one, so
                // a stored 4 requests page 5.
                int mPageNumber = 1; //wp
                if (mIsLoadMore) {
                    mPageNumber = PrefsStore.getWpMicPageNumber(context, moduleId) + 1;
                }

                Response<List<Post>> r = WPMicRestClient.getWpMicInterface(context)
                        .getPostsByCategories(mCategories,
                                mExclude,
                                m_id,
                                mPageNumber,
                                mPerPage).execute();
                if (r.isSuccessful()) {
                    List<Post> wpPosts = r.body();

                    if (wpPosts != null) {
                        if (!wpPosts.isEmpty()) {
                            if (mIsLoadMore) {
                                // The page number is stored only after a load-more returns posts.
                                // An empty page does not advance it.
                                PrefsStore.setWpMicPageNumber(context, moduleId, mPageNumber);
                            }

                            saveWpPosts(moduleId, appContainer, wpPosts);
                        }
                    }
                } else {
                    PrefsStore.setCurrentMicPageLoading(context, moduleId, false);
                    return new Result.Failure(outputDataFail);
                }
            }
        } catch (Exception e) {
            PrefsStore.setCurrentMicPageLoading(context, moduleId, false);
            return new Result.Failure(outputDataFail);
        }
        // Success returns no output data. Failures carry is_has_failed true.
        PrefsStore.setCurrentMicPageLoading(context, moduleId, false);
        return new Result.Success();
    }

    /**
     * Builds MicPostEntity rows tagged with module_id and inserts them in one call. Items marked
     * is_country_blocked are always skipped, without checking the remote switch, and so are items
     * marked is_excluded. Items whose conversion throws are dropped silently.
     */
    public final void saveBloggerPosts(int module_id, AppContainer appContainer, List<Item> items) {
        List<MicPostEntity> posts = new ArrayList<>();
        for (Item i : items) {
            try {
                BaseBundle b = BundleConverter.fromBloggerItem(getApplicationContext(), i, true);
                if (!b.isEmpty()) {
                    boolean isCountryBlocked = b.getBoolean("is_country_blocked", false);
                    if (isCountryBlocked) {
                        continue;
                    }

                    if (b.getBoolean("is_excluded", false)) {
                        continue;
                    }

                    MicPostEntity mp = new MicPostEntity();
                    mp.postId = i.id;
                    // The module id links each cached row to the module whose page was fetched.
                    mp.moduleId = module_id; // module id
                    mp.module = b.getString("m_module", "");
                    mp.modulePlayer = b.getString("m_module_player", "");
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

        // When every item was skipped, no insert call is made.
        if (!posts.isEmpty()) {
            AppDatabase appDatabase = (AppDatabase) appContainer.database;
            appDatabase.micPostDao().insertAll(posts);
        }
    }

    /**
     * Same filtering and field mapping as saveBloggerPosts, for WordPress posts. The numeric post
     * id is stored as a string so both sources share one key type.
     */
    public final void saveWpPosts(int module_id, AppContainer appContainer, List<Post> items) {
        List<MicPostEntity> posts = new ArrayList<>();
        for (Post i : items) {
            try {
                BaseBundle b = BundleConverter.fromWpPost(getApplicationContext(), i, true);
                if (!b.isEmpty()) {
                    boolean isCountryBlocked = b.getBoolean("is_country_blocked", false);
                    if (isCountryBlocked) {
                        continue;
                    }

                    if (b.getBoolean("is_excluded", false)) {
                        continue;
                    }

                    MicPostEntity mp = new MicPostEntity();
                    mp.postId = String.valueOf(i.id);
                    mp.moduleId = module_id; // module id

                    mp.module = b.getString("m_module", "");
                    mp.modulePlayer = b.getString("m_module_player", "");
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
            appDatabase.micPostDao().insertAll(posts);
        }
    }
}
