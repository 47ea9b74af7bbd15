/*
 * Wraps AppDatabase DAOs behind one object that screens and workers share. Feed sync results reach
 * observers through pendingItems. Several members are other names for the same call:
 * insertSearchEntries calls insertEntries, and findPost and getStoredPost call findPostRecord.
 * Because those aliases go through the overridable methods, a subclass that overrides
 * insertEntries or insertEntry changes them too.
 */
package repository;

import androidx.lifecycle.MutableLiveData;

import com.normebex.app.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;

import entities.ContentEntry;
import entity.MenuEntity;
import entity.SyncEntry;
import entity.SearchResultEntity;
import entity.StoredPostRecord;

/** The app's data container, made once by MyApplication.getRepository(). */
public class AppContainer {
    /**
     * Declared volatile so a value written on one thread is seen by others without locking.
     */
    public static volatile AppContainer instance;
    public final AppDatabase database;
    /** The feed entries a sync stored or changed since the previous one, newest first. */
    public final MutableLiveData<List<SyncEntry>> pendingItems = new MutableLiveData<>();

    public AppContainer(AppDatabase database) {
        this.database = database;
    }

    /** The feed categories of the home menu. */
    public List<MenuEntity> getMenuList() {
        return database.menuDao().getAll();
    }

    /** Publishes the entries FeedSyncWorker found pending; the worker marks them afterwards. */
    public void handlePendingItems(List<SyncEntry> items) {
        // The copy means later changes to the caller's list do not reach observers; postValue
        // allows calling from the worker's thread, and if several posts land before the main
        // thread runs, observers see only the last one.
        pendingItems.postValue(new ArrayList<>(items));
    }

    /** The saved Mav post with this id, or null. */
    public StoredPostRecord findPostRecord(String id) {
        return database.mavSavedDao().getById(id);
    }

    /** Stores a page of Muv search results. */
    public void insertSearchResults(List<SearchResultEntity> results) {
        database.muvSearchDao().insertAll(results);
    }

    /** Stores Mub search hits, replacing hits with the same post id. */
    public void insertEntries(List<ContentEntry> entries) {
        database.postDao().insertAll(entries);
    }

    /** Stores one Mub search hit, replacing a hit with the same post id; answers its row id. */
    public long insertEntry(ContentEntry entry) {
        return database.postDao().insert(entry);
    }

    /** Same as insertEntries (the Mub search worker's name). */
    public void insertSearchEntries(List<ContentEntry> entries) {
        // Goes through insertEntries, so in MuvSearchContainer these hits are stored as Muv search
        // rows.
        insertEntries(entries);
    }

    /** The saved Mav post with this id, or null (DispatchRunnable kind 5). */
    public StoredPostRecord findPost(String id) {
        return findPostRecord(id);
    }

    /** The saved Mav post with this id, or null (TaskRunnable kinds 4 and 6). */
    public StoredPostRecord getStoredPost(String id) {
        return findPostRecord(id);
    }
}
