/*
 * Keeps one Mav category's stored posts in refreshState and asks MavPostWorker for more. init()
 * binds the module id, subscribes workEnd forever to the refresh and load-more work states, then
 * reads mav_posts on the repository executor and enqueues a first-page refresh if nothing is
 * stored. Every time either work finishes, workEnd triggers readPosts(). Reads and clears filter
 * rows in memory by position == module id. onCleared must remove the forever observers that init()
 * added.
 */
package app.viewmodel;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import com.normebex.app.db.AppDatabase;
import com.normebex.app.service.modules.mav.MavPostWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.model.MavPostEntity;
import app.util.IntentFactory;
import app.util.PageWork;
import app.work.WorkRequestManager;

/**
 * The posts of one Mav category (arguments "module_id" and "cat_id"): the rows MavPostWorker
 * stored in mav_posts for the category, read again whenever its refresh or load-more work ends.
 * A refresh is work tagged "mav_post_refresh_work" + module id, a next page
 * "mav_load_more_work" + module id (each also unique under "name_" + tag).
 */
public class MavListViewModel extends AndroidViewModel {

    /** Where the category's stored rows are read and reset: a background executor. */
    public static final class Repository {
        /**
         * A single thread, so reads, and clears handed to it, run one after another and never
         * overlap.
         */
        public final Executor executor = Executors.newSingleThreadExecutor();
    }

    /** The category's posts as last read (null until the first read). */
    public final MutableLiveData<List<MavPostEntity>> refreshState = new MutableLiveData<>();
    /**
     * Source of the work-state LiveData that init() observes.
     */
    public final WorkRequestManager workManager;
    public final Repository repository = new Repository();
    /**
     * Null until init() binds a category. loadMore() does nothing while it is null.
     */
    public Bundle args;
    /**
     * The category read() and workEnd report on. It stays -1 until init().
     */
    private int moduleId = -1;
    private LiveData<List<WorkInfo>> refreshWork;
    private LiveData<List<WorkInfo>> loadMoreWork;
    /**
     * Only the first WorkInfo is checked. Any finished state (succeeded, failed or cancelled)
     * rereads, so a failed page still refreshes the list from what is stored.
     */
    private final Observer<List<WorkInfo>> workEnd = infos -> {
        if (infos != null && !infos.isEmpty() && infos.get(0).getState().isFinished()) {
            readPosts();
        }
    };

    public MavListViewModel(@NonNull Application application) {
        super(application);
        workManager = new WorkRequestManager(application);
    }

    /** Binds the model to a category; the first call reads its stored posts and asks for fresh ones when there are none. */
    public void init(Bundle moduleArgs) {
        // A second init() for the same module id is ignored. The first call always passes, because
        // args is still null, even if the module id is -1.
        if (moduleArgs == null || (args != null && moduleArgs.getInt("module_id") == moduleId)) {
            return;
        }
        // Drops the previous category's observers. Left in place, they would keep firing readPosts
        // for the newly bound module.
        if (refreshWork != null) refreshWork.removeObserver(workEnd);
        if (loadMoreWork != null) loadMoreWork.removeObserver(workEnd);
        args = moduleArgs;
        moduleId = moduleArgs.getInt("module_id");
        refreshWork = workManager.getWorkInfo(IntentFactory.uniqueWorkName("mav_post_refresh_work", moduleId));
        loadMoreWork = workManager.getWorkInfo(IntentFactory.uniqueWorkName("mav_load_more_work", moduleId));
        // observeForever needs no lifecycle, so it keeps running while the screen is stopped. That
        // is why onCleared removes it.
        refreshWork.observeForever(workEnd);
        loadMoreWork.observeForever(workEnd);
        repository.executor.execute(() -> {
            List<MavPostEntity> stored = read();
            refreshState.postValue(stored);
            // Only an empty store asks for fresh posts. Stored rows are shown without a network
            // round trip.
            if (stored.isEmpty()) {
                loadPosts(moduleArgs);
            }
        });
    }

    /** Asks MavPostWorker for the first page of the category (replacing a refresh under way). */
    public void loadPosts(Bundle moduleArgs) {
        if (moduleArgs != null) {
            enqueue(moduleArgs, false);
        }
    }

    /** Asks for the next page; a next page already under way is kept. errorView is hidden meanwhile. */
    public void loadMore(View errorView) {
        if (args == null) {
            return;
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        enqueue(args, true);
    }

    private void enqueue(Bundle moduleArgs, boolean isLoadMore) {
        int id = moduleArgs.getInt("module_id");
        // Refresh and load-more get different names, so a next page and a first-page refresh for
        // module 4 are tracked separately.
        String tag = IntentFactory.uniqueWorkName(isLoadMore ? "mav_load_more_work" : "mav_post_refresh_work", id);
        Data input = new Data.Builder()
                .putInt("module_id", id)
                .putString("cat_id", moduleArgs.getString("cat_id"))
                .putBoolean("is_load_more", isLoadMore)
                .build();
        // isLoadMore is passed so PageWork can treat the two kinds of request by their own policy.
        PageWork.enqueue(getApplication(), MavPostWorker.class, tag, input, isLoadMore);
    }

    /** Whether the category's refresh work is still unfinished, as WorkManager last reported it. */
    public boolean isRefreshRunning() {
        // Null before init(), or before WorkManager has delivered a value. Both cases count as not
        // running.
        List<WorkInfo> infos = refreshWork == null ? null : refreshWork.getValue();
        return infos != null && !infos.isEmpty() && !infos.get(0).getState().isFinished();
    }

    /** Reads the category's stored posts again. */
    public void readPosts() {
        repository.executor.execute(() -> refreshState.postValue(read()));
    }

    private List<MavPostEntity> read() {
        List<MavPostEntity> result = new ArrayList<>();
        try {
            // Loads every mav_posts row and keeps those for this module. Each kept row is
            // converted to the app model with MavPostEntity.from.
            for (entity.MavPostEntity row : AppDatabase.getInstance(getApplication(), null).mavItemDao().getAll()) {
                if (row.position == moduleId) {
                    result.add(MavPostEntity.from(row));
                }
            }
        } catch (Exception ignored) {
            // No table yet: no posts.
        }
        return result;
    }

    /** Forgets the category's stored posts (before a refresh from the first page). */
    public void clearPosts(int id) {
        try {
            AppDatabase database = AppDatabase.getInstance(getApplication(), null);
            List<entity.MavPostEntity> rows = new ArrayList<>();
            for (entity.MavPostEntity row : database.mavItemDao().getAll()) {
                if (row.position == id) {
                    rows.add(row);
                }
            }
            // Deletes only the collected rows. If no row matches, an empty list is passed.
            database.mavItemDao().deleteAll(rows);
        } catch (Exception ignored) {
            // Nothing stored.
        }
    }

    @Override
    protected void onCleared() {
        // Both LiveData were observed forever, so they must be unhooked here. Otherwise the view
        // model stays referenced by WorkManager's LiveData after it is cleared.
        if (refreshWork != null) refreshWork.removeObserver(workEnd);
        if (loadMoreWork != null) loadMoreWork.removeObserver(workEnd);
    }
}
