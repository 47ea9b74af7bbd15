/*
 * Reads the mav_recent table on a private single-thread executor and converts each
 * CachedPostEntity row into a RecentMavPost. loadPosts() posts the result to posts, and refresh()
 * is just another name for it. Reads queue on the one thread, so their posts arrive in the order
 * they were asked. taskScheduler is obtained here for callers. The executor is shut down in
 * onCleared.
 */
package app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.normebex.app.db.AppDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.model.RecentMavPost;
import app.scheduler.TaskScheduler;
import cache.CachedPostEntity;

/**
 * The Mav posts opened lately (mav_recent, written when a player opens a post and refreshed by
 * MavPostRecentWorker), newest first.
 */
public class RecentMavViewModel extends AndroidViewModel {

    /** The recent posts as last read; loadPosts()/refresh() read them again. */
    public final MutableLiveData<List<RecentMavPost>> posts = new MutableLiveData<>();
    public final TaskScheduler taskScheduler;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public RecentMavViewModel(@NonNull Application application) {
        super(application);
        taskScheduler = TaskScheduler.getInstance(application);
    }

    /** Reads the recent table on a background thread. */
    public void loadPosts() {
        executor.execute(() -> {
            List<RecentMavPost> result = new ArrayList<>();
            try {
                // Each row is converted with RecentMavPost.from, keeping the DAO's order.
                for (CachedPostEntity row : AppDatabase.getInstance(getApplication(), null).mavRecentDao().getAll()) {
                    result.add(RecentMavPost.from(row));
                }
            } catch (Exception e) {
                // If any row fails, the rows converted so far are dropped and an empty,
                // unmodifiable list is posted instead.
                result = Collections.emptyList();
            }
            // postValue because this runs on the executor thread.
            posts.postValue(result);
        });
    }

    /** Reads the table again (after the refresh worker finished). */
    public void refresh() {
        loadPosts();
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}
