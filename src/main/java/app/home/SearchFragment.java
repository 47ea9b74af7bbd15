/*
 * Specializes ModuleSearchFragment for the "mav" module with MavPostSearchWorker: clearSearch
 * resets the paging state kept in PrefsStore and empties the search table, and loadResults turns
 * the table's rows into bundles. It also supplies the focus and preference listeners the base
 * class asks for, and reuses the base's empty view as resultsView.
 */
package app.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.auth.PrefsStore;
import app.base.ModuleSearchFragment;

import com.normebex.app.db.AppDatabase;
import com.normebex.app.service.modules.mav.MavPostSearchWorker;

import java.util.ArrayList;
import java.util.List;

import entity.MavSearchEntity;

/** The Mav search (MavPostSearchWorker over the mav_search table), hosted by MavPostListSearchActivity. */
public class SearchFragment extends ModuleSearchFragment {

    /** The result message under the box, hidden while the box has focus. */
    public View resultsView;
    /** Shows the list state again when the box gains focus. */
    public final ResultsHelper resultsHelper = new ResultsHelper();

    public final class ResultsHelper {
        /**
         * Skipped while detached so showState never runs without a host.
         */
        public void refresh() {
            if (isAdded()) {
                showState();
            }
        }
    }

    /** Reacts to on_interstitial_ad_failed / on_interstitial_ad_closed (opens pendingBundle). */
    public final PrefChangeDispatcher prefListener = new PrefChangeDispatcher(this, 2);

    public SearchFragment() {
        super("mav", MavPostSearchWorker.class);
    }

    @Override
    public void clearSearch(Context context) {
        // Both pagers start over, an empty token and page 1, so the next search begins at the
        // first page.
        PrefsStore.setBloggerMavNextPageTokenSearch(context, "");
        PrefsStore.setWpMavPageNumberSearch(context, 1);
        // Once the rows are deleted, loadResults returns an empty list until new rows are written.
        AppDatabase.getInstance(context, null).getMavSearchDao().deleteAll();
    }

    @Override
    public List<Bundle> loadResults(Context context) {
        List<Bundle> results = new ArrayList<>();
        for (MavSearchEntity p : AppDatabase.getInstance(context, null).getMavSearchDao().getAll()) {
            // Each row becomes one bundle, in the order getAll returns them.
            results.add(p.toBundle(p.id, p.bUrl, p.bCategories, p.bTags));
        }
        return results;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read after super.onViewCreated, so it holds the emptyView the base has set by then.
        resultsView = emptyView;
    }

    @Override
    public View.OnFocusChangeListener focusListener() {
        // A new listener is returned on each call.
        return new SearchFocusListener(this);
    }

    @Override
    public SharedPreferences.OnSharedPreferenceChangeListener resumedPrefsListener() {
        // The same instance is returned every time, so the listener that was registered is also
        // the one unregistered.
        return prefListener;
    }
}
