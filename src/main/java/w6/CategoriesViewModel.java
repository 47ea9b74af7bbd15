/*
 * Exposes all MicModule rows as a paged list through a MediatorLiveData that starts as null. The
 * constructor needs a MyApplication, whose repository holds the database. loadCategories then
 * builds the paged LiveData over the DAO's paged source, fetches on this view model's own
 * background executor, and adds the result as a mediator source.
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


import modules.MicModule;

import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.work.WorkManager;

import app.dispatch.FailureDispatcher;

public final class CategoriesViewModel extends AndroidViewModel {
    public final AppContainer appContainer;
    public final BackgroundExecutor ioExecutor = new BackgroundExecutor();
    public final MediatorLiveData<PagedList<MicModule>> categoriesLiveData;
    public final WorkManager workManager;

    public CategoriesViewModel(Application application) {
        super(application);
        this.workManager = WorkManager.getInstance(application.getApplicationContext());
        this.appContainer = ((MyApplication) application).getRepository();
        MediatorLiveData<PagedList<MicModule>> categoriesLiveData = new MediatorLiveData<>();
        this.categoriesLiveData = categoriesLiveData;
        // Null tells observers there is no list until loadCategories runs.
        categoriesLiveData.setValue(null);
    }

    public final void loadCategories() {
        // The config uses 30-row pages with prefetch 10, so the next page is read once access
        // comes within 10 rows of the loaded end. Placeholders keep the list size at the full row
        // count.
        PagedList.Config.Builder builder = new PagedList.Config.Builder();
        builder.setEnablePlaceholders(true);
        builder.setPrefetchDistance(10);
        builder.setPageSize(30);
        DataSource.Factory<Integer, MicModule> dataSourceFactory = ((AppDatabase) this.appContainer.database).micModuleDao().getAllPaged();
        PagedList.Config config = builder.build();
        Objects.requireNonNull(dataSourceFactory);
        Executor fetchExecutor = ioExecutor.executor;
        Executor fetchExecutorCast = fetchExecutor;
        LivePagedListBuilder<Integer, MicModule> pagedListBuilder = new LivePagedListBuilder<>(dataSourceFactory, config);
        // The null boundary callback means paging never asks for data beyond what the table
        // already holds.
        LiveData<PagedList<MicModule>> pagedListSource = pagedListBuilder.setBoundaryCallback(null).setFetchExecutor(fetchExecutorCast).build();
        Objects.requireNonNull(categoriesLiveData);
        // A second call adds a second source to the same mediator.
        categoriesLiveData.addSource(pagedListSource, new FailureDispatcher(categoriesLiveData, 7));
    }
}
