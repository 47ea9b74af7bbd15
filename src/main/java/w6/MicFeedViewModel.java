/*
 * Exposes every MicPostEntity row in the database as a paged list, published through a
 * MediatorLiveData that begins as null. The Application must be a MyApplication, because its
 * repository supplies the database. loadPagedFeed builds the paged LiveData over the DAO's full
 * paged source, runs fetches on this view model's own background executor, and registers the
 * result as a mediator source.
 */
package w6;

import app.auth.BackgroundExecutor;

import androidx.lifecycle.LiveData;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;

import repository.AppContainer;

import com.normebex.app.MyApplication;
import com.normebex.app.db.AppDatabase;

import androidx.paging.DataSource;

import java.util.Objects;
import java.util.concurrent.Executor;


import entity.MicPostEntity;

import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.work.WorkManager;

import app.dispatch.LiveDataSetter;

public final class MicFeedViewModel extends AndroidViewModel {
    public final AppContainer appContainer;
    public final BackgroundExecutor ioExecutor = new BackgroundExecutor();
    public final MediatorLiveData<PagedList<MicPostEntity>> feedLiveData;
    public final WorkManager workManager;

    public MicFeedViewModel(Application application) {
        super(application);
        this.workManager = WorkManager.getInstance(application.getApplicationContext());
        this.appContainer = ((MyApplication) application).getRepository();
        MediatorLiveData<PagedList<MicPostEntity>> feedLiveData = new MediatorLiveData<>();
        this.feedLiveData = feedLiveData;
        // Null signals to observers that no list exists yet.
        feedLiveData.setValue(null);
    }

    public final void loadPagedFeed() {
        // Pages hold 30 rows and prefetch 10 ahead. Placeholders let the list report the table's
        // full size: for example, 95 rows show as 95 items while only the first pages are loaded.
        PagedList.Config.Builder builder = new PagedList.Config.Builder();
        builder.setEnablePlaceholders(true);
        builder.setPrefetchDistance(10);
        builder.setPageSize(30);
        DataSource.Factory<Integer, MicPostEntity> dataSourceFactory = ((AppDatabase) this.appContainer.database).micItemDao().getAllPaged();
        PagedList.Config config = builder.build();
        Objects.requireNonNull(dataSourceFactory);
        Executor fetchExecutor = ioExecutor.executor;
        Executor fetchExecutorCast = fetchExecutor;
        LivePagedListBuilder<Integer, MicPostEntity> pagedListBuilder = new LivePagedListBuilder<>(dataSourceFactory, config);
        // With no boundary callback, reaching the end of the table starts no new load.
        LiveData<PagedList<MicPostEntity>> pagedListSource = pagedListBuilder.setBoundaryCallback(null).setFetchExecutor(fetchExecutorCast).build();
        Objects.requireNonNull(feedLiveData);
        feedLiveData.addSource(pagedListSource, new LiveDataSetter(feedLiveData, 5));
    }
}
