/*
 * Fills the shared saved-list screen with the MUB paged query. While the refresh flag is unset, it
 * schedules a one-time refresh worker each time the view is created.
 */
package mubposts;

import android.os.Bundle;
import android.view.View;

import androidx.paging.DataSource;
import androidx.preference.PreferenceManager;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.normebex.app.db.AppDatabase;
import com.normebex.app.db.Tables;
import com.normebex.app.service.modules.mub.MubPostSavedWorker;

import app.adapter.SavedListFragment;

/**
 * The saved Mub posts (MubPostListSavedActivity), as the player saves them. On the first show
 * after a start ("is_saved_mub_refreshed" unset) MubPostSavedWorker refreshes the rows from the
 * source, as the Mav and Muv saved lists do.
 */
public class MubPostSavedFragment extends SavedListFragment<Tables.MubSavedPost> {
    @Override
    protected String module() {
        // The module key handed to SavedListFragment.
        return "MUB";
    }

    @Override
    protected DataSource.Factory<Integer, Tables.MubSavedPost> source(AppDatabase db) {
        return db.mubSavedDao().getAllPaged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment only reads the flag and never sets it, so every new view enqueues again
        // until the flag is true elsewhere; REPLACE under the unique name keeps at most one such
        // request.
        if (!PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("is_saved_mub_refreshed", false)) {
            WorkManager.getInstance(requireContext()).enqueueUniqueWork("name_saved_mub_refresh_work", ExistingWorkPolicy.REPLACE,
                    new OneTimeWorkRequest.Builder(MubPostSavedWorker.class).addTag("saved_mub_post_refresh_work").build());
        }
    }
}
