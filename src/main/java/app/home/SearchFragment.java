package app.home;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.work.ListenableWorker;

import com.normebex.app.R;

import app.auth.PrefsStore;
import app.base.ModuleSearchFragment;

import com.normebex.app.db.AppDatabase;
import com.normebex.app.service.modules.mav.MavPostSearchWorker;

import java.util.ArrayList;
import java.util.List;

import entity.MavSearchEntity;

/** The Mav search (MavPostSearchWorker over the mav_search table), hosted by MavPostListSearchActivity. */
public class SearchFragment extends ModuleSearchFragment {

    /** The text in the search box when it last gained or lost focus. */
    public String queryText = "";
    /** The action bar's search box (set when the menu is created). */
    public SearchView searchView;
    /** The result message under the box, hidden while the box has focus. */
    public View resultsView;
    /** Shows the list state again when the box gains focus. */
    public final ResultsHelper resultsHelper = new ResultsHelper();

    public final class ResultsHelper {
        public void refresh() {
            if (isAdded()) {
                showState();
            }
        }
    }

    /** Reacts to on_interstitial_ad_failed / on_interstitial_ad_closed (opens pendingBundle). */
    public final PrefChangeDispatcher prefListener = new PrefChangeDispatcher(this, 2);

    @Override
    public String moduleName() {
        return "mav";
    }

    @Override
    public String moduleKey() {
        return "MAV";
    }

    @Override
    public Class<? extends ListenableWorker> searchWorker() {
        return MavPostSearchWorker.class;
    }

    @Override
    public void clearSearch(Context context) {
        PrefsStore.setBloggerMavNextPageTokenSearch(context, "");
        PrefsStore.setWpMavPageNumberSearch(context, 1);
        AppDatabase.getInstance(context, null).getMavSearchDao().deleteAll();
    }

    @Override
    public List<Bundle> loadResults(Context context) {
        List<Bundle> results = new ArrayList<>();
        for (MavSearchEntity p : AppDatabase.getInstance(context, null).getMavSearchDao().getAll()) {
            results.add(toBundle(p, p.id, p.bUrl, p.bCategories, p.bTags));
        }
        return results;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resultsView = messageView;
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        super.onCreateMenu(menu, menuInflater);
        MenuItem item = menu.findItem(R.id.action_search_view);
        if (item != null && item.getActionView() instanceof SearchView) {
            searchView = (SearchView) item.getActionView();
            searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PrefsStore.registerPrefsListener(requireContext(), prefListener);
    }

    @Override
    public void onPause() {
        PrefsStore.unregisterPrefsListener(requireContext(), prefListener);
        super.onPause();
    }
}
