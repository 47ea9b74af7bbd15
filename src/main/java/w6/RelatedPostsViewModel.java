/*
 * Backs a related-posts screen: a paged list of PostRecord rows for one post id, filled by
 * MicPostRelatedWorker jobs. The arguments bundle must be set before loadRelatedPosts, start or
 * either enqueue method is called, because each reads post_id from it. prepare resets the stored
 * paging state and clears the related table on the background executor. start then builds the list
 * and schedules a first-page fetch. Load-more runs only when a caller asks, because the boundary
 * callback does nothing.
 */
package w6;

import app.auth.BackgroundExecutor;
import app.auth.BundleConverter;
import app.auth.PrefsStore;

import androidx.lifecycle.LiveData;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.work.ExistingWorkPolicy;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.work.Data;

import repository.AppContainer;

import com.normebex.app.MyApplication;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.modules.mic.ModuleMic;
import com.normebex.app.service.modules.mic.MicPostRelatedWorker;
import androidx.work.OneTimeWorkRequest;

import androidx.paging.DataSource;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Executor;


import entity.PostRecord;

import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.work.WorkManager;

import app.dispatch.PrivacyClickListener;

public final class RelatedPostsViewModel extends AndroidViewModel {
    public final BackgroundExecutor ioExecutor;
    public final AppContainer appContainer;
    /**
     * Set by the caller. It holds post_id, and optionally b_categories and b_tags.
     */
    public Bundle arguments;
    public final MediatorLiveData<PagedList<PostRecord>> relatedLiveData;
    public final WorkManager workManager;

    public RelatedPostsViewModel(Application application) {
        super(application);
        this.workManager = WorkManager.getInstance(application.getApplicationContext());
        this.ioExecutor = new BackgroundExecutor();
        this.appContainer = ((MyApplication) application).getRepository();
        MediatorLiveData<PagedList<PostRecord>> relatedLiveData = new MediatorLiveData<>();
        this.relatedLiveData = relatedLiveData;
        relatedLiveData.setValue(null);
    }

    /**
     * synchronized serializes only callers of this method. The table clear runs later on the
     * executor, so it can finish after loadRelatedPosts has started reading.
     */
    public final synchronized void syncMicData() {
        Context context = getApplication().getApplicationContext();
        // Resets the related paging state to its start: an empty next-page token and page number
        // 1.
        PrefsStore.setBloggerMicNextPageTokenRelated(context, "");
        PrefsStore.setWpMicPageNumberRelated(context, 1);
        Executor executor = this.ioExecutor.executor;
        AppContainer appContainer = this.appContainer;
        Objects.requireNonNull(appContainer);
        // The clear runs on the view model's background executor, not on the caller's thread.
        executor.execute(() -> ((AppDatabase) appContainer.database).relatedPostDao().deleteAll());
    }

    public final void enqueueRelatedLoadMore() {
        Context applicationContext = getApplication().getApplicationContext();
        HashMap inputMap = new HashMap<>();
        inputMap.put("post_id", this.arguments.getString("post_id"));
        // A missing category or tag entry becomes an empty string rather than null.
        inputMap.put("is_post_categories", this.arguments.getString("b_categories", ""));
        inputMap.put("is_post_tags", this.arguments.getString("b_tags", ""));
        Boolean valueOf = Boolean.TRUE;
        Data inputData = new Data.Builder().putAll(inputMap).putBoolean("is_load_more", valueOf).build();
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(MicPostRelatedWorker.class);
        builder.setInputData(inputData);
        OneTimeWorkRequest request = builder.addTag("related_mic_post_load_more_work").build();
        // REPLACE with one fixed name means a new load-more request cancels a pending or running
        // one, for any post, instead of being dropped.
        WorkManager.getInstance(applicationContext).beginUniqueWork("name_related_mic_post_load_more_work", ExistingWorkPolicy.REPLACE, request).enqueue();
    }

    public final void loadRelatedPosts() {
        int per_page;
        ModuleMic moduleMic = BundleConverter.getModuleMic(getApplication().getApplicationContext());
        // Page size is relatedPerPage with a floor of 10, and the prefetch distance equals it, so
        // the next page is read once access comes within one page of the loaded end. For example,
        // a relatedPerPage of 6 gives 10, and 25 gives 25.
        if (moduleMic != null && moduleMic.relatedPerPage >= 10) {
            per_page = moduleMic.relatedPerPage;
        } else {
            per_page = 10;
        }
        PagedList.Config.Builder builder = new PagedList.Config.Builder();
        builder.setEnablePlaceholders(true);
        builder.setPrefetchDistance(per_page);
        builder.setPageSize(per_page);
        String postId = this.arguments.getString("post_id");
        // Only rows stored for this post_id are paged.
        DataSource.Factory<Integer, PostRecord> dataSourceFactory = ((AppDatabase) this.appContainer.database).relatedPostDao().getByPostId(postId);
        PagedList.Config config = builder.build();
        Objects.requireNonNull(dataSourceFactory);
        Executor fetchExecutor = ioExecutor.executor;
        Executor fetchExecutorCast = fetchExecutor;
        RelatedPostsCallback boundaryCallback = new RelatedPostsCallback();
        LivePagedListBuilder<Integer, PostRecord> pagedListBuilder = new LivePagedListBuilder<>(dataSourceFactory, config);
        LiveData<PagedList<PostRecord>> pagedListSource = pagedListBuilder.setBoundaryCallback(boundaryCallback).setFetchExecutor(fetchExecutorCast).build();
        Objects.requireNonNull(relatedLiveData);
        // Each call adds another source to the same mediator.
        relatedLiveData.addSource(pagedListSource, new PrivacyClickListener(relatedLiveData, 8));
    }

    public final void enqueueRelatedRefresh() {
        Context applicationContext = getApplication().getApplicationContext();
        HashMap inputMap = new HashMap<>();
        inputMap.put("post_id", this.arguments.getString("post_id"));
        inputMap.put("is_post_categories", this.arguments.getString("b_categories", ""));
        inputMap.put("is_post_tags", this.arguments.getString("b_tags", ""));
        Boolean valueOf = Boolean.FALSE;
        Data inputData = new Data.Builder().putAll(inputMap).putBoolean("is_load_more", valueOf).build();
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(MicPostRelatedWorker.class);
        builder.setInputData(inputData);
        OneTimeWorkRequest request = builder.addTag("related_mic_post_refresh_work").build();
        // The refresh has its own fixed name, so it replaces only an earlier refresh and leaves a
        // load-more job running.
        WorkManager.getInstance(applicationContext).beginUniqueWork("name_related_mic_post_refresh_work", ExistingWorkPolicy.REPLACE, request).enqueue();
    }

    /** The related screen's first step: paging and the table reset (syncMicData). */
    public final void prepare() {
        syncMicData();
    }

    /** The related screen's start: the paged list from the table, and a fresh first page fetched. */
    public final void start() {
        loadRelatedPosts();
        enqueueRelatedRefresh();
    }

    /** Drops finished work records, so the screen's work observers see only current work. */
    public final void clearWork() {
        // pruneWork drops all finished work known to WorkManager, not only the related jobs.
        workManager.pruneWork();
    }
}
