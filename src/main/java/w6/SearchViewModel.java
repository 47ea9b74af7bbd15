package w6;

import app.auth.BackgroundExecutor;
import app.auth.PrefsStore;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.widget.f2_2;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.work.Data;

import b5.AppContainer;

import com.normebex.app.MyApplication;
import com.normebex.app.service.modules.mic.MicPostSearchWorker;
import com.facebook.internal.n0_2;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Executor;

import l4.o_2;

import m4.b0_2;

import n5.MicSearchEntity;

import q3.f0_2;

public final class SearchViewModel extends AndroidViewModel {
    public final AppContainer appContainer;
    public final BackgroundExecutor ioExecutor = new BackgroundExecutor();
    /**
     * The callback reads this field, so it must be set before any load-more is triggered.
     */
    public String query;
    public final MediatorLiveData<f0_2<MicSearchEntity>> searchLiveData;
    public final b0_2 workManager;

    public SearchViewModel(Application application) {
        super(application);
        this.workManager = b0_2.h(application.getApplicationContext());
        this.appContainer = ((MyApplication) application).getRepository();
        MediatorLiveData<f0_2<MicSearchEntity>> searchLiveData = new MediatorLiveData<>();
        this.searchLiveData = searchLiveData;
        searchLiveData.j(null);
    }

    /**
     * Sends the cancel trigger first and only then queues the background task on ioExecutor.
     */
    public final void syncSearchData() {
        PrefsStore.notifyCancelWorkerTrigger(getApplication().getApplicationContext());
        Executor executor = this.ioExecutor.executor;
        AppContainer appContainer = this.appContainer;
        Objects.requireNonNull(appContainer);
        executor.execute(new f2_2(appContainer, 12));
    }

    /**
     * Queues MicPostSearchWorker with is_load_more true under a single fixed unique name, whatever
     * the query is.
     */
    public final void enqueueSearchLoadMore(String query) {
        Context applicationContext = getApplication().getApplicationContext();
        HashMap inputMap = androidx.recyclerview.widget.e_2.c("search_query", query);
        Data inputData = n0_2.b(inputMap, "is_load_more", Boolean.TRUE, inputMap);
        o_2.a_2 builder = new l4.i_2.a_2(MicPostSearchWorker.class);
        builder.b.e = inputData;
        l4.i_2 request = (l4.i_2) ((l4.i_2.a_2) builder.a("mic_post_search_load_more_work")).b();
        // Uses KEEP here, while the related-post enqueues use REPLACE for their names.
        b0_2.h(applicationContext).a("name_mic_post_search_load_more_work", l4.c_2.KEEP, request).b();
    }
}
