/*
 * Enqueues WorkManager requests for paged loads and offers the connectivity check that screens run
 * before them. The unique work name comes from the tag, so requests with different tags run as
 * separate unique work, while two requests with the same tag meet the chosen policy.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.normebex.app.R;

import app.auth.ConnectionChecker;

/**
 * The list and search screens' page work: a first page replaces the request under way, a next
 * page ("load more") keeps the one under way.
 */
public final class PageWork {

    private PageWork() {}

    /** Enqueues {@code worker} with {@code input}, tagged {@code tag}, as the unique work "name_" + tag. */
    public static void enqueue(Context context, Class<? extends ListenableWorker> worker, String tag, Data input,
                               boolean isLoadMore) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker).setInputData(input).addTag(tag).build();
        // REPLACE cancels the running request of that name so a fresh first page wins. KEEP
        // ignores a new load-more while one of that name is pending or running. For example, tag
        // "t" gives the unique name "name_t".
        WorkManager.getInstance(context).enqueueUniqueWork("name_" + tag,
                isLoadMore ? ExistingWorkPolicy.KEEP : ExistingWorkPolicy.REPLACE, request);
    }

    /** A search worker's input: the query, and whether a next page is asked for. */
    public static Data searchInput(String query, boolean isLoadMore) {
        return new Data.Builder().putString("search_query", query).putBoolean("is_load_more", isLoadMore).build();
    }

    /** Whether the device is online; when not, a toast says so. */
    public static boolean onlineOrToast(Context context) {
        // The toast is shown with the given context, so this must run on a thread with a looper,
        // normally the main thread.
        if (ConnectionChecker.isConnected(context)) {
            return true;
        }
        Toast.makeText(context, R.string.error_msg_not_network_connection, Toast.LENGTH_SHORT).show();
        return false;
    }
}
