/*
 * Reads the muv_recent table through the Muv recent DAO on a private single-thread executor.
 * refresh() posts the rows as they come from the DAO, or an empty list if the read throws, so
 * observers always get a list. The executor is shut down in onCleared.
 */
package app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.work.WorkManager;

import com.normebex.app.db.AppDatabase;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import posts.MuvPost;

/** The Muv posts opened lately (muv_recent, written when a player opens a post), newest first. */
public class MuvRecentPostsViewModel extends AndroidViewModel {

    /** The recent posts as last read; refresh() reads them again. */
    public final MutableLiveData<List<MuvPost>> refreshing = new MutableLiveData<>();
    public final WorkManager workManager;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public MuvRecentPostsViewModel(@NonNull Application application) {
        super(application);
        workManager = WorkManager.getInstance(application);
    }

    /** Reads the recent table again on a background thread. */
    public void refresh() {
        executor.execute(() -> {
            try {
                // The DAO's list is posted as is, in the order its query returns.
                refreshing.postValue(AppDatabase.getInstance(getApplication(), null).muvRecentDao().getAll());
            } catch (Exception e) {
                // A failed read shows as an empty list instead of keeping the previous rows.
                refreshing.postValue(Collections.emptyList());
            }
        });
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}
