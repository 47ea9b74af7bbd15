/*
 * Pages the mav_saved table as SavedMavPost items, converting each row through the DAO factory's
 * map. The paged list is built once in the constructor, and loadPosts() forces a fresh load by
 * invalidating the current data source.
 */
package app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.normebex.app.db.AppDatabase;

import app.model.SavedMavPost;
import app.scheduler.TaskScheduler;

/**
 * The saved Mav posts (mav_saved, written by the players' save toggle and refreshed by
 * MavPostSavedWorker), newest first, paged; the list follows the table as it changes.
 */
public class SavedMavViewModel extends AndroidViewModel {

    public final LiveData<PagedList<SavedMavPost>> posts;
    public final TaskScheduler taskScheduler;

    public SavedMavViewModel(@NonNull Application application) {
        super(application);
        taskScheduler = TaskScheduler.getInstance(application);
        AppDatabase database = AppDatabase.getInstance(application, null);
        // Pages of 20 rows. map converts each stored row to SavedMavPost as it is loaded.
        posts = new LivePagedListBuilder<>(database.mavSavedDao().getAllPaged().map(SavedMavPost::from), 20).build();
    }

    /** Reads the table again (the refresh worker rewrote it). */
    public void loadPosts() {
        // The value stays null until the list has been observed and loaded. loadPosts does nothing
        // before then.
        PagedList<SavedMavPost> current = posts.getValue();
        if (current != null) {
            // Invalidating makes LivePagedListBuilder create a new data source and emit a new
            // PagedList with the table's current rows.
            current.getDataSource().invalidate();
        }
    }
}
