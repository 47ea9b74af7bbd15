/*
 * Plugs the Mic module into the shared saved list: the module name and the paged query of saved
 * rows.
 */
package micposts;

import androidx.paging.DataSource;

import com.normebex.app.db.AppDatabase;
import com.normebex.app.db.Tables;

import app.adapter.SavedListFragment;

/** The saved Mic posts (MicPostListSavedActivity). */
public class MicPostSavedFragment extends SavedListFragment<Tables.MicSavedPost> {
    @Override
    protected String module() {
        // The module name the shared saved list is given for these posts.
        return "MIC";
    }

    @Override
    protected DataSource.Factory<Integer, Tables.MicSavedPost> source(AppDatabase db) {
        return db.micStoredDao().getSavedPaged();
    }
}
