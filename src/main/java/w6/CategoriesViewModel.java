package w6;

import app.auth.BackgroundExecutor;

import ah.r0_2;
import ah.s0_2;

import android.app.Application;

import androidx.activity.o_2;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;

import b5.AppContainer;

import com.normebex.app.MyApplication;
import com.normebex.app.db.AppDatabase;

import g5.CategorySourceFactory;

import java.util.Objects;
import java.util.concurrent.Executor;

import m4.b0_2;

import n5.CategoryItem;

import q3.f0_2;
import q3.t0_2;
import q3.v_2;

import app.dispatch.FailureDispatcher;

/**
 * Pages categories out of the local database. workManager is obtained here but never used in this
 * class.
 */
public final class CategoriesViewModel extends AndroidViewModel {
    public final AppContainer appContainer;
    public final BackgroundExecutor ioExecutor = new BackgroundExecutor();
    public final MediatorLiveData<f0_2<CategoryItem>> categoriesLiveData;
    public final b0_2 workManager;

    public CategoriesViewModel(Application application) {
        super(application);
        this.workManager = b0_2.h(application.getApplicationContext());
        this.appContainer = ((MyApplication) application).getRepository();
        MediatorLiveData<f0_2<CategoryItem>> categoriesLiveData = new MediatorLiveData<>();
        this.categoriesLiveData = categoriesLiveData;
        categoriesLiveData.j(null);
    }

    /**
     * Each call adds one more source to categoriesLiveData, so repeat calls leave several sources
     * feeding the same LiveData.
     */
    public final void loadCategories() {
        f0_2.c_2.a_2 builder = new f0_2.c_2.a_2();
        builder.d = true;
        builder.b = 10;
        builder.b(30);
        CategorySourceFactory dataSourceFactory = ((AppDatabase) this.appContainer.database).categoryDao().getAll();
        f0_2.c_2 config = builder.a();
        // Fails fast here if the DAO handed back no factory, before any paging objects are built.
        Objects.requireNonNull(dataSourceFactory);
        s0_2 scope = s0_2.a;
        o_2.h(n.c_2.e);
        // Both the list builder and the data source factory are wrapped around this one
        // ioExecutor.
        Executor fetchExecutor = ioExecutor.executor;
        Executor fetchExecutorCast = fetchExecutor;
        r0_2 fetchExecutorWrapped = o_2.h(fetchExecutorCast);
        t0_2 pagedListCreate = new t0_2<>(fetchExecutorWrapped, new q3.g_2(fetchExecutorWrapped, dataSourceFactory));
        // No callback object is passed in this slot, so nothing in this class reacts when the list
        // reaches an end.
        v_2 pagedListSource = new v_2<>(scope, config, null, pagedListCreate, o_2.h(n.c_2.d), fetchExecutorWrapped);
        MediatorLiveData<f0_2<CategoryItem>> categoriesLiveData = this.categoriesLiveData;
        Objects.requireNonNull(categoriesLiveData);
        categoriesLiveData.addSource(pagedListSource, new FailureDispatcher(categoriesLiveData, 7));
    }
}
