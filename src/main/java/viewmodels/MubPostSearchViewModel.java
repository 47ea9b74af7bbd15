/*
 * Drives the Mub search. reset empties the search table on a background thread before a new query.
 * loadMore queues MubPostSearchWorker for the next page of searchQuery, which the screen sets
 * first. Work goes through WorkManager under a fixed unique name, so only one next-page request
 * exists at a time.
 */
package viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.paging.PagedList;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.normebex.app.MyApplication;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.service.modules.mub.MubPostSearchWorker;

import app.auth.BackgroundExecutor;
import entities.ContentEntry;
import repository.AppContainer;

/**
 * The Mub search: the hits of the current query, paged from the Mub search table, which
 * MubPostSearchWorker (the module's source) and MubPostSearchWebWorker (the web sources) fill.
 */
public final class MubPostSearchViewModel extends AndroidViewModel {
    /**
     * Set by the screen before reset or loadMore; loadMore reads it at the moment it runs.
     */
    public String searchQuery;
    public final AppContainer repository;
    public final BackgroundExecutor ioExecutor = new BackgroundExecutor();
    public final MediatorLiveData<PagedList<ContentEntry>> posts = new MediatorLiveData<>();
    public final WorkManager workManager;

    public MubPostSearchViewModel(@NonNull Application application) {
        super(application);
        repository = ((MyApplication) application).getRepository();
        workManager = WorkManager.getInstance(application.getApplicationContext());
    }

    /** Clears the previous hits (off the UI thread) before a new search. */
    public void reset() {
        // Errors of the delete are swallowed, so a failed clear leaves the old hits in the table.
        ioExecutor.executor.execute(() -> {
            try {
                ((AppDatabase) repository.database).postDao().deleteAll();
            } catch (Exception ignored) {}
        });
    }

    /** Asks the module's source for the next page of the current query. */
    public void loadMore() {
        // Queries shorter than two characters fetch nothing: "a" returns here, while "ab" goes on.
        if (searchQuery == null || searchQuery.length() < 2) return;
        Data input = new Data.Builder().putString("search_query", searchQuery).putBoolean("is_load_more", true).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MubPostSearchWorker.class)
                .setInputData(input).addTag("mub_post_search_load_more_work").build();
        // KEEP drops a request made while one of this name is queued or running. Repeated
        // end-of-list calls therefore fetch one page at a time.
        workManager.beginUniqueWork("name_mub_post_search_load_more_work", ExistingWorkPolicy.KEEP, request).enqueue();
    }
}
