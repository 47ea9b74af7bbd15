/*
 * Runs one of two background loads, picked by kind. Kind -1 resolves a deep link's post and acts
 * on the UI thread: it opens the entry or post screen, or the start screen when nothing was found,
 * and then finishes the activity. Every other kind writes and reads the Muv categories, then hands
 * them to TabsLoader on the UI thread. Exceptions never leave run: the deep link falls back to the
 * start screen, and the tabs load just stops.
 */
package app.dispatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.home.TabsLoader;
import app.tasks.ModuleLoadRunnable;
import app.util.IntentFactory;

import com.normebex.app.MyApplication;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.ui.activities.DeepLinkActivity;
import com.normebex.app.ui.activities.feed.EntryDetailActivity;

import java.util.List;

/**
 * Background half of two screens' loads; it runs on an executor and posts the result to the UI
 * thread.
 * Deep link (DeepLinkActivity.DeepLinkLoader): resolves the linked post, then opens it in its
 * Post screen, a feed entry (a bundle with "entry_id") in EntryDetailActivity, or goes back to the
 * start when nothing was found.
 * Kind 8 (MuvTabsFragment): writes the Muv categories from module_muv_json, reads them and
 * whether anything was watched recently, then builds the tabs with TabsLoader.
 */
public final class LoadTask implements Runnable {
    /**
     * This marker selects loadDeepLink; any other kind value, whatever it is, takes the Muv tabs
     * path.
     */
    public static final int KIND_DEEP_LINK = -1;

    public final Object target;
    public final int kind;
    public final Object owner;

    /** The deep-link load of loader for activity. */
    public LoadTask(final DeepLinkActivity.DeepLinkLoader loader, final DeepLinkActivity activity) {
        this.target = loader;
        this.kind = KIND_DEEP_LINK;
        this.owner = activity;
    }

    /** A fragment's load; taskRef holds the fragment weakly for the UI step. */
    public LoadTask(final Object taskRef, final int kind, final Fragment fragment) {
        this.target = taskRef;
        this.kind = kind;
        this.owner = fragment;
    }

    @Override
    public final void run() {
        if (kind == KIND_DEEP_LINK) {
            loadDeepLink();
        } else {
            // Here kind is only passed on to TabsLoader; it does not choose between loads.
            loadMuvTabs();
        }
    }

    private void loadDeepLink() {
        final DeepLinkActivity.DeepLinkLoader loader = (DeepLinkActivity.DeepLinkLoader) target;
        final DeepLinkActivity activity = (DeepLinkActivity) owner;
        // The flag is set on the worker thread and cleared on the UI thread, so it covers the
        // whole time from resolve to navigation.
        DeepLinkActivity.isLoading = true;
        Bundle bundle = null;
        try {
            // A throwing resolve leaves bundle null, which takes the start-screen branch below.
            bundle = loader.resolvePost();
        } catch (Exception ignored) {
        }
        // A final copy is needed because the lambda cannot capture the reassigned local.
        final Bundle post = bundle;
        activity.runOnUiThread(() -> {
            DeepLinkActivity.isLoading = false;
            // The activity may have been closed during the resolve; starting activities from it
            // then is skipped.
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            if (activity.progressBar != null) {
                activity.progressBar.setVisibility(View.GONE);
            }
            // A missing post and an empty bundle both mean not found, and both open the start
            // screen.
            if (post == null || post.isEmpty()) {
                activity.openStartActivity(activity);
                return;
            }
            final Intent intent = IntentFactory.create("i_bundle", post);
            // A bundle with "entry_id" is a feed entry and opens in single layout; any other
            // bundle opens the screen IntentFactory.postScreenFor picks for that post.
            if (post.containsKey("entry_id")) {
                intent.setClass(activity, EntryDetailActivity.class);
                intent.putExtra("is_single_layout", true);
            } else {
                intent.setClass(activity, IntentFactory.postScreenFor(post));
            }
            // Back from the post leads to the start screen rather than out of the app.
            intent.putExtra("is_go_home", true);
            activity.startActivity(intent);
            // Finishing removes the deep-link screen, so back from the post does not return to its
            // spinner.
            activity.finish();
        });
    }

    private void loadMuvTabs() {
        final Fragment fragment = (Fragment) owner;
        try {
            // A detached or removed fragment would make requireActivity throw; such a load ends
            // here.
            if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) {
                return;
            }
            final FragmentActivity activity = fragment.requireActivity();
            final AppDatabase database = (AppDatabase) ((MyApplication) activity.getApplicationContext())
                    .getRepository().database;
            // The categories are written before the read, so getAll returns this run's rows.
            ModuleLoadRunnable.syncMuvTabs(activity.getApplicationContext());
            final List categories = database.muvModuleDao().getAll();
            final boolean isRecentTabRequired = database.muvRecentDao().count() > 0;
            // This is checked again because the database work may outlast the screen.
            if (!activity.isDestroyed() && fragment.isAdded()) {
                // The weak task reference and the kind go to TabsLoader, which finds the fragment
                // through that reference.
                activity.runOnUiThread(new TabsLoader(target, categories, isRecentTabRequired, kind));
            }
        } catch (Exception ignored) {
        }
    }
}
