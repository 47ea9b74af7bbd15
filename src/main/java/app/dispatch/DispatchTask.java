/*
 * Runs off the main thread for kind 7 only. It takes the TabsFragment from its weak reference and
 * gives up if the fragment is gone. Otherwise it writes the Mav tabs, then reads the sub-modules
 * and checks whether recent rows exist. It then posts a TabsLoader to the main looper, and any
 * exception ends the task with nothing posted.
 */
package app.dispatch;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.normebex.app.MyApplication;
import com.normebex.app.db.AppDatabase;

import java.util.List;

import app.home.TabsFragment;
import app.home.TabsLoader;
import app.tasks.ModuleLoadRunnable;

/**
 * Background half of the Mav home's tab build (kind 7, TabsFragment.loadTabs): reads the Mav
 * categories (sub_modules of type sub_module_mav and sub_module_youtube, in module order, first
 * written from the categories of module_mav_json) and
 * whether any post was opened lately, then builds the tabs with TabsLoader on the main thread.
 */
public final class DispatchTask implements Runnable {
    public final Object ref;
    public final int kind;
    public final Fragment fragment;

    public DispatchTask(Object ref, int kind, Fragment fragment) {
        this.ref = ref;
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Every kind other than 7 returns at once, so the cast of ref below only happens for the
        // tabs load.
        if (kind != 7) {
            return;
        }
        final TabsFragment.TabsLoadRef loadRef = (TabsFragment.TabsLoadRef) ref;
        try {
            TabsFragment tabs = loadRef.fragment.get();
            // The fragment may have been collected, detached or removed while the task waited, and
            // requireActivity would throw once it is detached.
            if (tabs == null || !tabs.isAdded() || tabs.isRemoving()) {
                return;
            }
            AppDatabase database = (AppDatabase) ((MyApplication) tabs.requireActivity().getApplicationContext())
                    .getRepository().database;
            // The sync runs before getAll, so the read below sees the rows this sync has just
            // written.
            ModuleLoadRunnable.syncMavTabs(tabs.requireContext().getApplicationContext());
            List categories = database.subModuleDao().getAll();
            // A recent tab is asked for as soon as one recent row exists; zero rows leave it out.
            boolean isRecentTabRequired = database.mavRecentDao().count() > 0;
            // The result goes through a main-looper Handler because TabsLoader builds views; kind
            // 0 is passed on as it stands.
            new Handler(Looper.getMainLooper()).post(new TabsLoader(loadRef, categories, isRecentTabRequired, 0));
        } catch (Exception ignored) {
            // No database: the pager stays as it is.
        }
    }
}
