/*
 * Supplies one entry list to its screen and starts and judges its refreshes. init() stores the
 * fragment arguments once in args. The switchMap in the constructor turns args into a paged query
 * through factory(). refreshFeed() and refreshCategory() enqueue FeedSyncWorker under a name that
 * doubles as its tag, and observeWorkByTag() lets the screen watch that tag. When the work ends,
 * the screen calls checkRefresh(), which counts the list's rows on the single-thread executor and
 * posts the outcome to refreshState.
 */
package app.viewmodel;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.normebex.app.MyApplication;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.db.EntryDao;
import com.normebex.app.service.feed.FeedSyncWorker;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import entity.SyncEntry;

/**
 * The entries of one entry list (a feed, a category, all feeds, or the bookmarks for position 2)
 * and its refreshes: FeedSyncWorker runs tagged "tag_feed_refresh_work"+feedId or
 * "tag_cat_feeds_refresh_work"+catId, one run at a time (a refresh asked while one runs joins it).
 * refreshState says after each finished refresh whether it failed: the work failed, or the list is
 * still empty.
 */
public class EntryViewModel extends AndroidViewModel {
    /**
     * Rows per page the LivePagedListBuilder loads at a time, so the first load and each later
     * page read 20 entries.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * True means the last finished refresh failed: the work failed or the list still has no rows.
     * It stays unset until checkRefresh posts.
     */
    public final MutableLiveData<Boolean> refreshState = new MutableLiveData<>();
    /**
     * Set once by init(). entries is built only after it gets a value, so entries emits nothing
     * before init().
     */
    public final MutableLiveData<Bundle> args = new MutableLiveData<>();
    /** The list's entries, paged; follows init(). */
    public final LiveData<PagedList<SyncEntry>> entries;
    /**
     * One background thread, so checkRefresh's counts run in the order they are asked. onCleared
     * shuts it down.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public EntryViewModel(@NonNull Application application) {
        super(application);
        // switchMap builds a new paged list each time args changes. Because init() only sets args
        // while it is null, this runs once per view model.
        entries = Transformations.switchMap(args, bundle ->
                new LivePagedListBuilder<>(factory(bundle), PAGE_SIZE).build());
    }

    /**
     * Reaches the entry DAO through the application's repository. Callers on the background
     * executor fetch it again on each use.
     */
    public final EntryDao dao() {
        return ((AppDatabase) ((MyApplication) getApplication()).getRepository().database).entryDao();
    }

    /** The list's query from the fragment arguments; the first call wins. */
    public final void init(Bundle bundle) {
        if (args.getValue() == null) {
            // A null bundle becomes an empty one. factory() then reads feed_id and cat_id as -1
            // and position as 0, and falls through to pagedAll().
            args.setValue(bundle == null ? new Bundle() : bundle);
        }
    }

    /**
     * The first matching branch wins. For example, {position:2, feed_id:5} gives the favourites,
     * {feed_id:5, cat_id:3} gives pagedByFeed(5), and {is_category:true} without cat_id gives
     * pagedByCategory(-1).
     */
    public final DataSource.Factory<Integer, SyncEntry> factory(Bundle bundle) {
        EntryDao dao = dao();
        int feedId = bundle.getInt("feed_id", -1);
        int catId = bundle.getInt("cat_id", -1);
        if (bundle.getInt("position") == 2) return dao.pagedFavorites();
        if (feedId > 0) return dao.pagedByFeed(feedId);
        if (bundle.getBoolean("is_category") || catId > 0) return dao.pagedByCategory(catId);
        return dao.pagedAll();
    }

    public final LiveData<List<WorkInfo>> observeWorkByTag(String tag) {
        // The tag must be one built by refreshFeed or refreshCategory, such as
        // "tag_feed_refresh_work7" for feed 7, to see that refresh's states.
        return WorkManager.getInstance(getApplication()).getWorkInfosByTagLiveData(tag);
    }

    public final void refreshFeed(int feedId) {
        Data input = new Data.Builder().putInt("feed_id", feedId).build();
        // The same string is both the unique work name and the tag, so observeWorkByTag sees
        // exactly this feed's refresh.
        enqueue("tag_feed_refresh_work" + feedId, input);
    }

    public final void refreshCategory(int catId, boolean isCategory) {
        Data input = new Data.Builder().putInt("cat_id", catId).putBoolean("is_category", isCategory).build();
        enqueue("tag_cat_feeds_refresh_work" + catId, input);
    }

    private void enqueue(String tag, Data input) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FeedSyncWorker.class)
                .setInputData(input).addTag(tag).build();
        // KEEP drops the new request while unfinished work of the same name exists. A second
        // refresh of feed 7 during a run therefore just waits on the running one.
        WorkManager.getInstance(getApplication()).enqueueUniqueWork(tag, ExistingWorkPolicy.KEEP, request);
    }

    /** After a finished refresh: posts whether it failed (work failed, or still nothing listed). */
    public final void checkRefresh(boolean workFailed) {
        Bundle bundle = args.getValue();
        // Before init() there is no list to count, and nothing is posted.
        if (bundle == null) return;
        executor.execute(() -> {
            int count;
            try {
                int feedId = bundle.getInt("feed_id", -1);
                int catId = bundle.getInt("cat_id", -1);
                // Picks the count with the same feed, category and all-feeds tests as factory(). A
                // feed id above zero takes precedence over a category.
                if (feedId > 0) count = dao().countByFeed(feedId);
                else if (bundle.getBoolean("is_category") || catId > 0) count = dao().countByCategory(catId);
                else count = dao().countAll();
            } catch (Exception e) {
                // A failed count is treated as an empty list, so the refresh is reported as
                // failed.
                count = 0;
            }
            // postValue because this runs on the executor thread. For example, work that succeeded
            // but left 0 rows still posts true.
            refreshState.postValue(workFailed || count == 0);
        });
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}
