/*
 * Gives one Mub module a paged list of its cached posts and starts MubPostWorker to fill it.
 * loadPosts builds the list once, and its boundary callback calls refreshPosts on an empty table
 * and loadMore at the end. Both go through enqueue, which sets the loading flag and queues unique
 * work. reload resets paging state and rows, then refreshes. Paging state is a Blogger next-page
 * token or a WordPress page number, chosen by the module's settings.
 */
package viewmodels;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.normebex.app.MyApplication;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.modules.mub.ModuleMub;
import com.normebex.app.service.modules.mub.MubPostWorker;

import app.auth.BackgroundExecutor;
import app.auth.BundleConverter;
import app.auth.PrefsStore;
import entities.CachedPost;
import repository.AppContainer;

/**
 * The posts of one Mub category: a paged list over the Mub post table, filled by MubPostWorker.
 * The first page is fetched when the table holds none of the category's rows, the next page when
 * the list reaches its end. Refresh and load-more share the flag "current_mub_page_loading{id}",
 * which the worker (or a reload) clears.
 */
public final class MubPostsViewModel extends AndroidViewModel {
    public final AppContainer appContainer;
    public final BackgroundExecutor ioExecutor = new BackgroundExecutor();
    public final WorkManager workManager;
    public LiveData<PagedList<CachedPost>> posts;

    public MubPostsViewModel(@NonNull Application application) {
        super(application);
        workManager = WorkManager.getInstance(application.getApplicationContext());
        appContainer = ((MyApplication) application).getRepository();
    }

    /**
     * Page size is the module's postPerPage with a floor of 15. For example, 20 gives 20, 10 gives
     * 15, and no module gives 15.
     */
    public static int pageSize(Context context) {
        ModuleMub module = BundleConverter.getModuleMub(context);
        return module != null && module.postPerPage >= 15 ? module.postPerPage : 15;
    }

    public LiveData<PagedList<CachedPost>> loadPosts(Bundle args) {
        // Built once per view model. Later calls return the same list even with other args, so the
        // first module_id stays in force.
        if (posts != null) return posts;
        Context context = getApplication().getApplicationContext();
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(true)
                .setPrefetchDistance(10)
                .setPageSize(pageSize(context))
                .build();
        int moduleId = args.getInt("module_id");
        // Rows come from the DAO for this module id. Fetches run on ioExecutor, keeping database
        // reads off the main thread.
        posts = new LivePagedListBuilder<>(((AppDatabase) appContainer.database).mubItemDao().getByModuleId(moduleId), config)
                .setBoundaryCallback(new PagedList.BoundaryCallback<CachedPost>() {
                    @Override
                    public void onZeroItemsLoaded() {
                        refreshPosts(args);
                    }

                    @Override
                    public void onItemAtEndLoaded(@NonNull CachedPost item) {
                        loadMore(args);
                    }
                })
                .setFetchExecutor(ioExecutor.executor)
                .build();
        return posts;
    }

    private boolean isLoading(Context context, int moduleId) {
        // An absent key reads as false. With id 3 the key is "current_mub_page_loading3".
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("current_mub_page_loading" + moduleId, false);
    }

    private void enqueue(Bundle args, boolean loadMore) {
        Context context = getApplication().getApplicationContext();
        int moduleId = args.getInt("module_id");
        // The flag is set before queueing, so callbacks arriving meanwhile see a load under way
        // and do not queue again.
        PrefsStore.setCurrentMubPageLoading(context, moduleId, true);
        Data input = new Data.Builder()
                .putInt("module_id", moduleId)
                .putString("cat_id", args.getString("cat_id"))
                .putBoolean("is_load_more", loadMore)
                .build();
        // Each module has its own tags and unique names. For module 3, refresh is tagged
        // "mub_post_refresh_work3" and named "name_mub_refresh_work3". KEEP drops a request while
        // one of the same name is queued or running.
        String tag = (loadMore ? "mub_load_more_work" : "mub_post_refresh_work") + moduleId;
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MubPostWorker.class)
                .setInputData(input).addTag(tag).build();
        workManager.beginUniqueWork((loadMore ? "name_mub_load_more_work" : "name_mub_refresh_work") + moduleId,
                ExistingWorkPolicy.KEEP, request).enqueue();
    }

    /** Fetches the first page, when no load runs and paging stands at its start. */
    public void refreshPosts(Bundle args) {
        Context context = getApplication().getApplicationContext();
        int moduleId = args.getInt("module_id");
        ModuleMub module = BundleConverter.getModuleMub(context);
        // The module counts as Blogger only with both url and googleBlogId; otherwise WordPress
        // paging is used.
        boolean blogger = module != null && !TextUtils.isEmpty(module.url) && !TextUtils.isEmpty(module.googleBlogId);
        // At the start means no Blogger next-page token yet, or WordPress page 1. Later pages are
        // left to loadMore.
        boolean atStart = blogger
                ? TextUtils.isEmpty(PrefsStore.getBloggerMubNextPageToken(context, moduleId))
                : PrefsStore.getWpMubPageNumber(context, moduleId) == 1;
        if (!isLoading(context, moduleId) && atStart) enqueue(args, false);
    }

    /** Fetches the next page, when no load runs. */
    public void loadMore(Bundle args) {
        Context context = getApplication().getApplicationContext();
        if (!isLoading(context, args.getInt("module_id"))) enqueue(args, true);
    }

    /**
     * Starts over: a next page under way dropped, paging reset, the category's rows cleared, the
     * first page fetched.
     */
    public void reload(Bundle args) {
        Context context = getApplication().getApplicationContext();
        int moduleId = args.getInt("module_id");
        // Only load-more work is cancelled. A refresh already queued keeps its unique name, and
        // KEEP would drop a new one.
        workManager.cancelUniqueWork("name_mub_load_more_work" + moduleId);
        // The flag and paging state are reset before the rows go. The refreshPosts below then sees
        // no load running and paging at its start.
        PrefsStore.setCurrentMubPageLoading(context, moduleId, false);
        PrefsStore.setBloggerMubNextPageToken(context, "", moduleId);
        PrefsStore.setWpMubPageNumber(context, moduleId, 1);
        // The delete and the refresh run on ioExecutor, after each other, keeping database writes
        // off the main thread.
        ioExecutor.executor.execute(() -> {
            ((AppDatabase) appContainer.database).mubItemDao().deleteByModuleId(moduleId);
            refreshPosts(args);
        });
    }
}
