/*
 * Holds the search list state and schedules MicPostSearchWorker jobs for further pages.
 * syncSearchData notifies PrefsStore and then clears the search table on the background executor.
 * enqueueSearchLoadMore and loadMore queue one load-more job for a given query. Within this class,
 * searchLiveData only ever gets its initial null, and SearchResultsCallback reads the query field
 * on each end-of-list hit.
 */
package w6;

import app.auth.BackgroundExecutor;
import app.auth.PrefsStore;

import android.app.Application;
import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.work.Data;

import repository.AppContainer;

import com.normebex.app.MyApplication;
import com.normebex.app.service.modules.mic.MicPostSearchWorker;
import com.normebex.app.db.AppDatabase;

import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Executor;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import entity.MicSearchEntity;

import androidx.paging.PagedList;

public final class SearchViewModel extends AndroidViewModel {
    public final AppContainer appContainer;
    public final BackgroundExecutor ioExecutor = new BackgroundExecutor();
    /**
     * SearchResultsCallback reads this on each end-of-list hit. If it is not set before paging
     * reaches the end, a null query is sent.
     */
    public String query;
    public final MediatorLiveData<PagedList<MicSearchEntity>> searchLiveData;
    public final WorkManager workManager;

    public SearchViewModel(Application application) {
        super(application);
        this.workManager = WorkManager.getInstance(application.getApplicationContext());
        this.appContainer = ((MyApplication) application).getRepository();
        MediatorLiveData<PagedList<MicSearchEntity>> searchLiveData = new MediatorLiveData<>();
        this.searchLiveData = searchLiveData;
        searchLiveData.setValue(null);
    }

    public final void syncSearchData() {
        PrefsStore.notifyCancelWorkerTrigger(getApplication().getApplicationContext());
        Executor executor = this.ioExecutor.executor;
        AppContainer appContainer = this.appContainer;
        Objects.requireNonNull(appContainer);
        // The clear runs asynchronously, so it may finish after this method returns.
        executor.execute(() -> ((AppDatabase) appContainer.database).micSearchDao().deleteAll());
    }

    public final void enqueueSearchLoadMore(String query) {
        Context applicationContext = getApplication().getApplicationContext();
        // The query is the worker's only input besides is_load_more.
        HashMap inputMap = new HashMap<>(Collections.singletonMap("search_query", query));
        Data inputData = new Data.Builder().putAll(inputMap).putBoolean("is_load_more", true).build();
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(MicPostSearchWorker.class);
        builder.setInputData(inputData);
        OneTimeWorkRequest request = builder.addTag("mic_post_search_load_more_work").build();
        // KEEP with one fixed name means that while any search load-more job is pending or
        // running, further requests are dropped, even those with a different query.
        WorkManager.getInstance(applicationContext).beginUniqueWork("name_mic_post_search_load_more_work", ExistingWorkPolicy.KEEP, request).enqueue();
    }

    /** The Mic search list's next page: the same as {@link #enqueueSearchLoadMore(String)}. */
    public final void loadMore(String query) {
        enqueueSearchLoadMore(query);
    }
}
