package mubposts;

import androidx.paging.DataSource;

import com.normebex.app.db.AppDatabase;
import com.normebex.app.db.Tables;

import app.adapter.SavedListFragment;

/** The saved Mub posts (MubPostListSavedActivity), as the player saves them. */
public class MubPostSavedFragment extends SavedListFragment<Tables.MubSavedPost> {
    @Override
    protected String module() {
        return "MUB";
    }

    @Override
    protected DataSource.Factory<Integer, Tables.MubSavedPost> source(AppDatabase db) {
        return db.mubSavedDao().getAllPaged();
    }
}
