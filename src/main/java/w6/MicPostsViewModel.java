/*
 * Drives a per-module paged list of MicPostEntity rows and the background work that fills that
 * table. loadPosts (or init) builds the list from rows for the bundle's module_id, with a
 * MicPostsCallback that calls refreshPosts when the table is empty and enqueueLoadMore when the
 * end is reached. Both methods schedule a MicPostWorker as unique work per module. Both are gated
 * by the shared-preferences flag current_mic_page_loading plus the module id, which each raises
 * through PrefsStore before enqueueing.
 */
package w6;

import app.auth.BackgroundExecutor;
import app.auth.BundleConverter;
import app.auth.PrefsStore;

import androidx.lifecycle.LiveData;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.work.Data;

import repository.AppContainer;

import com.normebex.app.MyApplication;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.modules.mic.ModuleMic;
import com.normebex.app.service.modules.mic.MicPostWorker;
import androidx.work.ExistingWorkPolicy;

import androidx.paging.DataSource;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Executor;

import androidx.work.OneTimeWorkRequest;

import androidx.preference.PreferenceManager;

import entity.MicPostEntity;

import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.work.WorkManager;

import u6.LiveDataObserver;

public final class MicPostsViewModel extends AndroidViewModel {
    public final AppContainer appContainer;
    public final BackgroundExecutor ioExecutor = new BackgroundExecutor();
    /** The app's shared executors (the Mic list clears a tab on their background pool). */
    public final common.AppExecutors appExecutors = common.AppExecutors.getInstance();
    public final MediatorLiveData<PagedList<MicPostEntity>> postsLiveData;
    public final WorkManager workManager;

    public MicPostsViewModel(Application application) {
        super(application);
        this.workManager = WorkManager.getInstance(application.getApplicationContext());
        this.appContainer = ((MyApplication) application).getRepository();
        MediatorLiveData<PagedList<MicPostEntity>> postsLiveData = new MediatorLiveData<>();
        this.postsLiveData = postsLiveData;
        postsLiveData.setValue(null);
    }

    /**
     * The flag is read from the default shared preferences file, the same file that
     * PreferenceManager.getDefaultSharedPreferences returns in refreshPosts, so both methods check
     * one flag.
     */
    public final void enqueueLoadMore(Bundle bundle) {
        Context applicationContext = getApplication().getApplicationContext();
        int module_id = bundle.getInt("module_id");
        boolean isCurrentMicPageLoading = applicationContext
                .getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(applicationContext), Context.MODE_PRIVATE)
                .getBoolean("current_mic_page_loading" + module_id, false);
        String stringBuilder;
        HashMap inputMap;
        Data inputData;
        OneTimeWorkRequest.Builder builder;
        OneTimeWorkRequest request;
        // Calls made while the flag reads true return without scheduling anything.
        if (!isCurrentMicPageLoading) {
            PrefsStore.setCurrentMicPageLoading(applicationContext, module_id, true);
            int module_id2 = bundle.getInt("module_id");
            inputMap = new HashMap<String, Object>();
            inputMap.put("module_id", Integer.valueOf(module_id2));
            inputMap.put("cat_id", bundle.getString("cat_id"));
            inputData = new Data.Builder().putAll(inputMap).putBoolean("is_load_more", true).build();
            builder = new OneTimeWorkRequest.Builder(MicPostWorker.class);
            builder.setInputData(inputData);
            stringBuilder = "mic_load_more_work" + module_id2;
            request = builder.addTag(stringBuilder).build();
            // The unique name is per module and uses KEEP. If module 3's load-more work is still
            // pending or running, a new request for module 3 is dropped, while module 4 can still
            // load at the same time.
            WorkManager.getInstance(applicationContext).beginUniqueWork("name_mic_load_more_work" + module_id2, ExistingWorkPolicy.KEEP, request).enqueue();
        }
    }

    public final void loadPosts(Bundle bundle) {
        int per_page;
        ModuleMic moduleMic = BundleConverter.getModuleMic(getApplication().getApplicationContext());
        // Page size is the module's postPerPage with a floor of 15. A null module or a postPerPage
        // of 8 gives 15; a postPerPage of 20 gives 20.
        if (moduleMic != null && moduleMic.postPerPage >= 15) {
            per_page = moduleMic.postPerPage;
        } else {
            per_page = 15;
        }
        PagedList.Config.Builder builder = new PagedList.Config.Builder();
        builder.setEnablePlaceholders(true);
        builder.setPrefetchDistance(10);
        builder.setPageSize(per_page);
        int moduleId = bundle.getInt("module_id");
        // Rows are limited to this module_id, so each module's list pages only its own posts.
        DataSource.Factory<Integer, MicPostEntity> dataSourceFactory = ((AppDatabase) this.appContainer.database).micItemDao().getByModuleId(moduleId);
        PagedList.Config config = builder.build();
        Objects.requireNonNull(dataSourceFactory);
        Executor fetchExecutor = ioExecutor.executor;
        Executor fetchExecutorCast = fetchExecutor;
        // The callback keeps this bundle, so the refresh and load-more requests it triggers use
        // this module_id and cat_id.
        MicPostsCallback boundaryCallback = new MicPostsCallback(this, bundle);
        LivePagedListBuilder<Integer, MicPostEntity> pagedListBuilder = new LivePagedListBuilder<>(dataSourceFactory, config);
        LiveData<PagedList<MicPostEntity>> pagedListSource = pagedListBuilder.setBoundaryCallback(boundaryCallback).setFetchExecutor(fetchExecutorCast).build();
        MediatorLiveData<PagedList<MicPostEntity>> pagedListLiveData = this.postsLiveData;
        Objects.requireNonNull(pagedListLiveData);
        // Each call adds another source to the same mediator.
        pagedListLiveData.addSource(pagedListSource, new LiveDataObserver(pagedListLiveData, 1));
    }

    public final void refreshPosts(Bundle bundle) {
        Context applicationContext = getApplication().getApplicationContext();
        int module_id = bundle.getInt("module_id");

        // Blogger modules page by token, other modules by page number
        boolean isBlogger = false;
        ModuleMic moduleMic = BundleConverter.getModuleMic(applicationContext);
        if (moduleMic != null) {
            String url = moduleMic.url;
            String google_blog_id = moduleMic.googleBlogId;
            // A module counts as Blogger only when both url and googleBlogId are non-empty. A null
            // module is never Blogger.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(google_blog_id)) {
                isBlogger = true;
            }
        }
        String bloggerMicNextPageToken = PrefsStore.getBloggerMicNextPageToken(applicationContext, module_id);
        int wpMicPageNumber = PrefsStore.getWpMicPageNumber(applicationContext, module_id);
        Data mainDataMicModel;
        boolean startWorkMicLoad = true;
        // A refresh starts only from the first page. For Blogger, that means no next-page token is
        // stored; for other modules, it means the stored page number is 1. For example, a stored
        // page number of 3 blocks the refresh even when the list is empty.
        if (isBlogger) {
            startWorkMicLoad = TextUtils.isEmpty(bloggerMicNextPageToken);
        } else {
            if (wpMicPageNumber != 1) {
                startWorkMicLoad = false;
            }
        }
        // The loading flag is checked first, so a refresh and a load-more never both get enqueued
        // while the flag reads true.
        if (!PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .getBoolean("current_mic_page_loading" + module_id, false) && startWorkMicLoad) {
            PrefsStore.setCurrentMicPageLoading(applicationContext, module_id, true);
            int module_id2 = bundle.getInt("module_id");
            HashMap inputMap = new HashMap<String, Object>();
            inputMap.put("module_id", Integer.valueOf(module_id2));
            inputMap.put("cat_id", bundle.getString("cat_id"));
            mainDataMicModel = new Data.Builder().putAll(inputMap).putBoolean("is_load_more", false).build();
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(MicPostWorker.class);
            builder.setInputData(mainDataMicModel);
            OneTimeWorkRequest request = builder.addTag("mic_post_refresh_work" + module_id2).build();
            // Refresh uses its own per-module unique name and tag, separate from load-more, and
            // also uses KEEP, so a pending refresh for the module is never duplicated.
            WorkManager.getInstance(applicationContext).beginUniqueWork("name_mic_refresh_work" + module_id2, ExistingWorkPolicy.KEEP, request).enqueue();
        }
    }

    /** The Mic list's start: the same as {@link #loadPosts(Bundle)}. */
    public final void init(Bundle bundle) {
        loadPosts(bundle);
    }
}
