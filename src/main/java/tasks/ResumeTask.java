/*
 * For kind 5, counts rows in the Muv recent table off the main thread and posts RefreshTask kind 1
 * to the main looper with the result. Through the weak reference it uses only a fragment that is
 * still added, and any exception during the check is swallowed.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.normebex.app.MyApplication;
import com.normebex.app.db.AppDatabase;

import app.home.RefreshTask;
import app.muv.ui.MuvTabsFragment;

/**
 * Background check when the Muv home comes back (kind 5, MuvTabsFragment.onResume after a pause):
 * whether Muv posts have been opened since; RefreshTask kind 1 then rebuilds the tabs on the main
 * thread when the first page is not the recent one yet.
 */
public final class ResumeTask implements Runnable {
    public final MuvTabsFragment.ResumeTaskRef ref;
    public final int kind;
    public final Fragment fragment;

    public ResumeTask(MuvTabsFragment.ResumeTaskRef ref, int kind, Fragment fragment) {
        this.ref = ref;
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Other kinds do nothing.
        if (kind != 5) {
            return;
        }
        try {
            MuvTabsFragment tabs = ref.fragmentRef.get();
            if (tabs == null || !tabs.isAdded() || tabs.isRemoving()) {
                return;
            }
            // The app's repository comes from the Application, which the cast requires to be
            // MyApplication.
            AppDatabase database = ((MyApplication) tabs.requireActivity().getApplicationContext())
                    .getRepository().database;
            // Any stored recent post counts; with none, the RefreshTask gets false.
            boolean needsTabReset = database.muvRecentDao().count() > 0;
            // The result goes to the main looper because the tabs can only be rebuilt there.
            new Handler(Looper.getMainLooper()).post(new RefreshTask(1, ref, needsTabReset));
        } catch (Exception ignored) {
            // Nothing to check: the tabs stay.
        }
    }
}
