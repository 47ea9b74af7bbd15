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

import g5.MicFeedSourceFactory;

import java.util.Objects;
import java.util.concurrent.Executor;

import m4.b0_2;

import n5.MicFeedItem;

import q3.f0_2;
import q3.t0_2;
import q3.v_2;

import app.dispatch.LiveDataSetter;

/**
 * Pages the mic feed out of the local database. workManager is obtained here but never used in
 * this class.
 */
public final class MicFeedViewModel extends AndroidViewModel {
    public final AppContainer appContainer;
    public final BackgroundExecutor ioExecutor = new BackgroundExecutor();
    public final MediatorLiveData<f0_2<MicFeedItem>> feedLiveData;
    public final b0_2 workManager;

    public MicFeedViewModel(Application application) {
        super(application);
        this.workManager = b0_2.h(application.getApplicationContext());
        this.appContainer = ((MyApplication) application).getRepository();
        MediatorLiveData<f0_2<MicFeedItem>> feedLiveData = new MediatorLiveData<>();
        this.feedLiveData = feedLiveData;
        feedLiveData.j(null);
    }

    /**
     * Each call adds one more source to feedLiveData, so calling this twice leaves two sources
     * feeding the same LiveData.
     */
    public final void loadPagedFeed() {
        f0_2.c_2.a_2 builder = new f0_2.c_2.a_2();
        builder.d = true;
        builder.b = 10;
        builder.b(30);
        MicFeedSourceFactory dataSourceFactory = ((AppDatabase) this.appContainer.database).micFeedDao().getAll();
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
        // No callback object is passed in this slot, unlike the view models that supply one.
        v_2 pagedListSource = new v_2<>(scope, config, null, pagedListCreate, o_2.h(n.c_2.d), fetchExecutorWrapped);
        MediatorLiveData<f0_2<MicFeedItem>> feedLiveData = this.feedLiveData;
        Objects.requireNonNull(feedLiveData);
        feedLiveData.addSource(pagedListSource, new LiveDataSetter(feedLiveData, 5));
    }
}
