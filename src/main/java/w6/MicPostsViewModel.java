package w6;

import app.auth.BackgroundExecutor;
import app.auth.BundleConverter;
import app.auth.PrefsStore;

import ah.r0_2;
import ah.s0_2;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.work.Data;

import b5.AppContainer;

import com.normebex.app.MyApplication;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.modules.mic.ModuleMic;
import com.normebex.app.service.modules.mic.MicPostWorker;
import com.facebook.internal.n0_2;

import g5.MicPostSourceFactory;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Executor;

import l8.IntentFactory;

import l4.o_2;

import m4.b0_2;

import n5.MicPostEntity;

import q3.f0_2;
import q3.t0_2;
import q3.v_2;

import u6.LiveDataObserver;

public final class MicPostsViewModel extends AndroidViewModel {
    public final AppContainer appContainer;
    public final BackgroundExecutor ioExecutor = new BackgroundExecutor();
    public final MediatorLiveData<f0_2<MicPostEntity>> postsLiveData;
    public final b0_2 workManager;

    public MicPostsViewModel(Application application) {
        super(application);
        this.workManager = b0_2.h(application.getApplicationContext());
        this.appContainer = ((MyApplication) application).getRepository();
        MediatorLiveData<f0_2<MicPostEntity>> postsLiveData = new MediatorLiveData<>();
        this.postsLiveData = postsLiveData;
        postsLiveData.j(null);
    }

    /**
     * This is guarded by a per-module flag. When the flag is set, the call returns without doing
     * anything.
     */
    public final void enqueueLoadMore(Bundle bundle) {
        Context applicationContext = getApplication().getApplicationContext();
        int module_id = bundle.getInt("module_id");
        // The key carries the module id, so module 7 reads "current_mic_page_loading7".
        boolean isCurrentMicPageLoading = applicationContext
                .getSharedPreferences(androidx.preference.e_2.a(applicationContext), 0)
                .getBoolean("current_mic_page_loading" + module_id, false);
        String stringBuilder;
        HashMap inputMap;
        Data inputData;
        o_2.a_2 builder;
        l4.i_2 request;
        if (!isCurrentMicPageLoading) {
            // The flag is raised before the request is queued, and this class never lowers it. Any
            // later load-more or refresh for this module does nothing until the flag is cleared
            // elsewhere.
            PrefsStore.setCurrentMicPageLoading(applicationContext, module_id, true);
            int module_id2 = bundle.getInt("module_id");
            inputMap = new HashMap<String, Object>();
            inputMap.put("module_id", Integer.valueOf(module_id2));
            inputMap.put("cat_id", bundle.getString("cat_id"));
            inputData = n0_2.b(inputMap, "is_load_more", Boolean.TRUE, inputMap);
            builder = new l4.i_2.a_2(MicPostWorker.class);
            builder.b.e = inputData;
            // The tag includes the module id, so module 7 gets "mic_load_more_work7" and modules
            // never share a tag.
            stringBuilder = "mic_load_more_work" + module_id2;
            request = (l4.i_2) ((l4.i_2.a_2) builder.a(stringBuilder)).b();
            b0_2.h(applicationContext).a(IntentFactory.concat("name_mic_load_more_work", module_id2), l4.c_2.KEEP, request).b();
        }
    }

    /**
     * The page size is the module's postPerPage, but never below 15. For example, 20 stays 20,
     * while 8 or a missing module gives 15.
     */
    public final void loadPosts(Bundle bundle) {
        int per_page;
        ModuleMic moduleMic = BundleConverter.getModuleMic(getApplication().getApplicationContext());
        if (moduleMic != null && moduleMic.postPerPage >= 15) {
            per_page = moduleMic.postPerPage;
        } else {
            per_page = 15;
        }
        f0_2.c_2.a_2 builder = new f0_2.c_2.a_2();
        builder.d = true;
        builder.b = 10;
        builder.b(per_page);
        int moduleId = bundle.getInt("module_id");
        // An absent "module_id" reads as 0 from the bundle, and that value is queried as a normal
        // id.
        MicPostSourceFactory dataSourceFactory = ((AppDatabase) this.appContainer.database).micPostDao().getByModuleId(moduleId);
        f0_2.c_2 config = builder.a();
        Objects.requireNonNull(dataSourceFactory);
        s0_2 scope = s0_2.a;
        androidx.activity.o_2.h(n.c_2.e);
        Executor fetchExecutor = ioExecutor.executor;
        Executor fetchExecutorCast = fetchExecutor;
        r0_2 fetchExecutorWrapped = androidx.activity.o_2.h(fetchExecutorCast);
        // The callback keeps this bundle, so its refresh and load-more calls reuse this module and
        // category.
        MicPostsCallback boundaryCallback = new MicPostsCallback(this, bundle);
        t0_2 pagedListCreate = new t0_2<>(fetchExecutorWrapped, new q3.g_2(fetchExecutorWrapped, dataSourceFactory));
        v_2 pagedListSource = new v_2<>(scope, config, boundaryCallback, pagedListCreate, androidx.activity.o_2.h(n.c_2.d), fetchExecutorWrapped);
        MediatorLiveData<f0_2<MicPostEntity>> pagedListLiveData = this.postsLiveData;
        Objects.requireNonNull(pagedListLiveData);
        pagedListLiveData.addSource(pagedListSource, new LiveDataObserver(pagedListLiveData, 1));
    }

    /**
     * A refresh is queued only when paging is at its first page and no load is flagged for this
     * module.
     */
    public final void refreshPosts(Bundle bundle) {
        Context applicationContext = getApplication().getApplicationContext();
        int module_id = bundle.getInt("module_id");

        // Blogger modules page by token, other modules by page number
        boolean isBlogger = false;
        ModuleMic moduleMic = BundleConverter.getModuleMic(applicationContext);
        if (moduleMic != null) {
            String url = moduleMic.url;
            String google_blog_id = moduleMic.googleBlogId;
            // The module counts as Blogger only when both url and googleBlogId are non-empty.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(google_blog_id)) {
                isBlogger = true;
            }
        }
        String bloggerMicNextPageToken = PrefsStore.getBloggerMicNextPageToken(applicationContext, module_id);
        int wpMicPageNumber = PrefsStore.getWpMicPageNumber(applicationContext, module_id);
        Data mainDataMicModel;
        boolean startWorkMicLoad = true;
        // For Blogger, an empty next-page token means the first page. Otherwise only page number 1
        // counts. For example, page 3 queues nothing.
        if (isBlogger) {
            startWorkMicLoad = TextUtils.isEmpty(bloggerMicNextPageToken);
        } else {
            if (wpMicPageNumber != 1) {
                startWorkMicLoad = false;
            }
        }
        if (!applicationContext.getSharedPreferences(androidx.preference.e_2.a(applicationContext), 0)
                .getBoolean("current_mic_page_loading" + module_id, false) && startWorkMicLoad) {
            // The shared loading flag is raised here too, which also blocks enqueueLoadMore for
            // this module.
            PrefsStore.setCurrentMicPageLoading(applicationContext, module_id, true);
            int module_id2 = bundle.getInt("module_id");
            HashMap inputMap = new HashMap<String, Object>();
            inputMap.put("module_id", Integer.valueOf(module_id2));
            inputMap.put("cat_id", bundle.getString("cat_id"));
            mainDataMicModel = n0_2.b(inputMap, "is_load_more", Boolean.FALSE, inputMap);
            o_2.a_2 builder = new l4.i_2.a_2(MicPostWorker.class);
            builder.b.e = mainDataMicModel;
            // The tag carries the module id, so module 7 gets "mic_post_refresh_work7".
            l4.i_2 request = (l4.i_2) ((l4.i_2.a_2) builder.a("mic_post_refresh_work" + module_id2)).b();
            b0_2.h(applicationContext).a(IntentFactory.concat("name_mic_refresh_work", module_id2), l4.c_2.KEEP, request).b();
        }
    }
}
