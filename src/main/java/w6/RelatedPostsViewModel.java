package w6;

import app.auth.BackgroundExecutor;
import app.auth.BundleConverter;
import app.auth.PrefsStore;

import ah.r0_2;
import ah.s0_2;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.widget.b2_2;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.work.Data;

import b5.AppContainer;

import com.normebex.app.MyApplication;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.modules.mic.ModuleMic;
import com.normebex.app.service.modules.mic.MicPostRelatedWorker;
import com.facebook.internal.n0_2;

import g5.RelatedPostSourceFactory;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Executor;

import l4.o_2;

import m4.b0_2;

import n5.PostItem;

import q3.f0_2;
import q3.t0_2;
import q3.v_2;

import app.dispatch.PrivacyClickListener;

public final class RelatedPostsViewModel extends AndroidViewModel {
    public final BackgroundExecutor ioExecutor;
    public final AppContainer appContainer;
    /**
     * This must be set before loadRelatedPosts or either enqueue method runs, or those calls throw
     * NullPointerException. It should hold "post_id".
     */
    public Bundle arguments;
    public final MediatorLiveData<f0_2<PostItem>> relatedLiveData;
    public final b0_2 workManager;

    public RelatedPostsViewModel(Application application) {
        super(application);
        this.workManager = b0_2.h(application.getApplicationContext());
        this.ioExecutor = new BackgroundExecutor();
        this.appContainer = ((MyApplication) application).getRepository();
        MediatorLiveData<f0_2<PostItem>> relatedLiveData = new MediatorLiveData<>();
        this.relatedLiveData = relatedLiveData;
        relatedLiveData.j(null);
    }

    /**
     * Resets related-post paging to its start, the Blogger token and the WordPress page 1, before
     * queuing the background task. The prefs are already reset by the time that task runs.
     */
    public final synchronized void syncMicData() {
        Context context = getApplication().getApplicationContext();
        PrefsStore.setBloggerMicNextPageTokenRelated(context, "");
        PrefsStore.setWpMicPageNumberRelated(context, 1);
        Executor executor = this.ioExecutor.executor;
        AppContainer appContainer = this.appContainer;
        Objects.requireNonNull(appContainer);
        executor.execute(new b2_2(appContainer, 15));
    }

    /**
     * Queues a load-more run of MicPostRelatedWorker with is_load_more true. Missing category or
     * tag strings go in as "". A missing "post_id" goes in as null.
     */
    public final void enqueueRelatedLoadMore() {
        Context applicationContext = getApplication().getApplicationContext();
        HashMap inputMap = new HashMap<>();
        inputMap.put("post_id", this.arguments.getString("post_id"));
        inputMap.put("is_post_categories", this.arguments.getString("b_categories", ""));
        inputMap.put("is_post_tags", this.arguments.getString("b_tags", ""));
        Boolean valueOf = Boolean.TRUE;
        Data inputData = n0_2.b(inputMap, "is_load_more", valueOf, inputMap);
        o_2.a_2 builder = new l4.i_2.a_2(MicPostRelatedWorker.class);
        builder.b.e = inputData;
        // The tag and unique name here differ from enqueueRelatedRefresh, so load-more and refresh
        // requests never share a name.
        l4.i_2 request = (l4.i_2) ((l4.i_2.a_2) builder.a("related_mic_post_load_more_work")).b();
        // Uses REPLACE under this name, whereas the search and mic-post enqueues use KEEP.
        b0_2.h(applicationContext).a("name_related_mic_post_load_more_work", l4.c_2.REPLACE, request).b();
    }

    /**
     * The page size is the module's relatedPerPage, but never below 10. For example, 25 stays 25,
     * while 4 or a missing module gives 10.
     */
    public final void loadRelatedPosts() {
        int per_page;
        ModuleMic moduleMic = BundleConverter.getModuleMic(getApplication().getApplicationContext());
        if (moduleMic != null && moduleMic.relatedPerPage >= 10) {
            per_page = moduleMic.relatedPerPage;
        } else {
            per_page = 10;
        }
        f0_2.c_2.a_2 builder = new f0_2.c_2.a_2();
        builder.d = true;
        builder.b = per_page;
        builder.b(per_page);
        // With no "post_id" in arguments this is null, and it is passed to the DAO as is.
        String postId = this.arguments.getString("post_id");
        RelatedPostSourceFactory dataSourceFactory = ((AppDatabase) this.appContainer.database).relatedPostDao().getByPostId(postId);
        f0_2.c_2 config = builder.a();
        Objects.requireNonNull(dataSourceFactory);
        s0_2 scope = s0_2.a;
        androidx.activity.o_2.h(n.c_2.e);
        Executor fetchExecutor = ioExecutor.executor;
        Executor fetchExecutorCast = fetchExecutor;
        r0_2 fetchExecutorWrapped = androidx.activity.o_2.h(fetchExecutorCast);
        // Both hooks of this callback are empty, so the list reaching its end queues no worker.
        // More items come only from enqueueRelatedLoadMore.
        RelatedPostsCallback boundaryCallback = new RelatedPostsCallback();
        t0_2 pagedListCreate = new t0_2<>(fetchExecutorWrapped, new q3.g_2(fetchExecutorWrapped, dataSourceFactory));
        v_2 pagedListSource = new v_2<>(scope, config, boundaryCallback, pagedListCreate, androidx.activity.o_2.h(n.c_2.d), fetchExecutorWrapped);
        MediatorLiveData<f0_2<PostItem>> relatedLiveData = this.relatedLiveData;
        Objects.requireNonNull(relatedLiveData);
        relatedLiveData.addSource(pagedListSource, new PrivacyClickListener(relatedLiveData, 8));
    }

    /**
     * This matches enqueueRelatedLoadMore except that is_load_more is false and it uses its own
     * tag and unique name.
     */
    public final void enqueueRelatedRefresh() {
        Context applicationContext = getApplication().getApplicationContext();
        HashMap inputMap = new HashMap<>();
        inputMap.put("post_id", this.arguments.getString("post_id"));
        inputMap.put("is_post_categories", this.arguments.getString("b_categories", ""));
        inputMap.put("is_post_tags", this.arguments.getString("b_tags", ""));
        Boolean valueOf = Boolean.FALSE;
        Data inputData = n0_2.b(inputMap, "is_load_more", valueOf, inputMap);
        o_2.a_2 builder = new l4.i_2.a_2(MicPostRelatedWorker.class);
        builder.b.e = inputData;
        l4.i_2 request = (l4.i_2) ((l4.i_2.a_2) builder.a("related_mic_post_refresh_work")).b();
        b0_2.h(applicationContext).a("name_related_mic_post_refresh_work", l4.c_2.REPLACE, request).b();
    }
}
