/*
 * Works only for kind 4. It resolves the tabs fragment from the weak reference and counts rows in
 * the Mav recent table on the calling thread. It then posts the boolean result in a RefreshTask to
 * the main looper. Any exception ends the check silently.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.normebex.app.MyApplication;
import com.normebex.app.db.AppDatabase;

import app.home.RefreshTask;
import app.home.TabsFragment;

/**
 * Background check when the Mav home comes back (kind 4, TabsFragment.onResume after a pause):
 * whether posts have been opened since, so the tabs need a "recent" page; the answer goes to
 * RefreshTask kind 0 on the main thread, which rebuilds the tabs when the first page is not the
 * recent one yet.
 */
public final class BackgroundTask implements Runnable {
    public final Object ref;
    public final int kind;
    public final Fragment fragment;

    public BackgroundTask(Object ref, int kind, Fragment fragment) {
        this.ref = ref;
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Other kinds return at once; ref and fragment are not read for them.
        if (kind != 4) {
            return;
        }
        TabsFragment.ResumeTaskRef resumeRef = (TabsFragment.ResumeTaskRef) ref;
        try {
            TabsFragment tabs = resumeRef.fragment.get();
            // The fragment may have been collected or detached while the task waited, and then
            // there is no activity to reach the database through.
            if (tabs == null || !tabs.isAdded() || tabs.isRemoving()) {
                return;
            }
            AppDatabase database = (AppDatabase) ((MyApplication) tabs.requireActivity().getApplicationContext())
                    .getRepository().database;
            // Any stored recent post, for example a count of 1, makes this true; a count of 0
            // gives false.
            boolean needsTabReset = database.mavRecentDao().count() > 0;
            // A new Handler on the main looper hands the result to the UI thread, since the count
            // ran on this thread.
            new Handler(Looper.getMainLooper()).post(new RefreshTask(0, resumeRef, needsTabReset));
        } catch (Exception ignored) {
            // Nothing to check: the tabs stay.
        }
    }
}
