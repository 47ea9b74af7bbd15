/*
 * Lets the user search feed entries: a submitted query is trimmed and length-checked, the old hits
 * are deleted and a FeedSearchWorker run is enqueued as unique work, while the list follows the
 * database's search results through LiveData. Two observers set up in onViewCreated drive the
 * screen: the results query feeds the adapter, and the unique work's state toggles the progress
 * view. Once a search finishes, that work observer also attaches the empty view and posts a
 * scroll-to-top signal. isSearchPending links search to onSearchWork so the empty view only
 * returns after a search this fragment started has ended.
 */
package app.feed.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.service.feed.FeedSearchWorker;
import com.normebex.app.ui.activities.feed.EntryDetailActivity;
import com.normebex.app.ui.view.RecyclerEmptyErrorView;

import java.util.List;

import app.adapter.EntryListAdapter;
import app.adapter.RowsAdapter;
import app.auth.PrefsStore;
import app.base.QuerySubmit;
import entity.SearchEntry;

/**
 * Searches the feeds: a query of two characters or more runs FeedSearchWorker (unique work
 * "feed_search_work"), whose hits (the feed_search_entries rows) are listed; a shorter query is
 * refused with a message. A tap opens the hit in the single entry detail. After a search finished
 * without hits the empty view shows.
 */
public class EntrySearchFragment extends Fragment implements MenuProvider {
    /**
     * Used both as the unique work name and as the request tag; enqueuing under it with REPLACE
     * keeps at most one search run, and the LiveData in onViewCreated watches that name.
     */
    public static final String WORK_NAME = "feed_search_work";
    /**
     * Checked after trimming, so " a " (length 1) is refused while "ab" passes.
     */
    public static final int MIN_QUERY_LENGTH = 2;

    /**
     * The latest text typed or submitted; saved under "query" and restored in onViewCreated.
     */
    public String query = "";
    public SearchView searchView;
    public SearchHelper searchHelper;
    /**
     * Set by search and cleared by onSearchWork on a finished state, so only the end of a search
     * started here reattaches the empty view.
     */
    public boolean isSearchPending;
    public RecyclerEmptyErrorView resultsList;
    public View emptyView;
    public View progressView;
    public final ResultsAdapter adapter = new ResultsAdapter();
    /**
     * Registered only between onStart and onStop.
     */
    public final PrefChangeListener prefListener = new PrefChangeListener(0, this);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_entry_search, container, false);
        searchView = root.findViewById(R.id.entry_search_view);
        resultsList = root.findViewById(R.id.search_results);
        emptyView = root.findViewById(R.id.search_empty);
        progressView = root.findViewById(R.id.search_progress);
        searchHelper = new SearchHelper(searchView);
        resultsList.setLayoutManager(new LinearLayoutManager(requireContext()));
        resultsList.setAdapter(adapter);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A saved state wins over the arguments, so a recreated screen keeps the text being typed
        // rather than the query it was first opened with.
        if (savedInstanceState != null) query = savedInstanceState.getString("query", "");
        else if (getArguments() != null) query = getArguments().getString("search_query", "");
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.search_entries_hint));
        searchView.setQuery(query, false);
        searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(0, this));
        // search is passed as the submit action, and the second lambda records each text change in
        // query so onSaveInstanceState can store it.
        searchView.setOnQueryTextListener(new QuerySubmit(this::search, text -> query = text));
        AppDatabase db = (AppDatabase) ((MyApplication) requireContext().getApplicationContext()).getRepository().database;
        // Observed with the view's lifecycle, so the adapter stops getting lists once the view is
        // destroyed and gets the current rows again when it is recreated.
        db.entryDao().searchResults().observe(getViewLifecycleOwner(), adapter::submit);
        // Watching by unique name also delivers the latest state of a run started before the view
        // was recreated, so the progress view matches it.
        WorkManager.getInstance(requireContext()).getWorkInfosForUniqueWorkLiveData(WORK_NAME)
                .observe(getViewLifecycleOwner(), this::onSearchWork);
        // Bound to the view lifecycle so the menu provider is removed along with the view.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("query", query);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop so preference signals only reach a started
        // fragment.
        PrefsStore.registerPrefsListener(requireContext(), prefListener);
    }

    @Override
    public void onStop() {
        PrefsStore.unregisterPrefsListener(requireContext(), prefListener);
        super.onStop();
    }

    /**
     * Starts a search; false when the query is refused (shorter than two characters). The hits of
     * an earlier search are dropped first (a running search is told to stop).
     */
    public boolean search(String text) {
        // Null is treated as empty and refused like any query shorter than MIN_QUERY_LENGTH.
        final String q = text == null ? "" : text.trim();
        if (q.length() < MIN_QUERY_LENGTH) {
            Toast.makeText(requireContext(), R.string.search_query_too_short, Toast.LENGTH_SHORT).show();
            return false;
        }
        query = q;
        isSearchPending = true;
        searchHelper.hide();
        searchView.clearFocus();
        // The empty view is detached while the old hits are deleted, so the briefly empty list
        // shows no no-results view; onSearchWork attaches it again.
        resultsList.setEmptyView(null);
        if (emptyView != null) emptyView.setVisibility(View.GONE);
        // Posted through PrefsStore before the old rows are deleted and the new run is enqueued.
        PrefsStore.notifyCancelWorkerTrigger(requireContext());
        final AppDatabase db = (AppDatabase) ((MyApplication) requireContext().getApplicationContext()).getRepository().database;
        final WorkManager workManager = WorkManager.getInstance(requireContext());
        // The trimmed query reaches the worker as input data under "search_query".
        final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FeedSearchWorker.class)
                .setInputData(new Data.Builder().putString("search_query", q).build())
                .addTag(WORK_NAME).build();
        // The delete is a database write, so it runs on a new thread; enqueuing afterwards on the
        // same thread means the new worker is only requested once the old rows are gone.
        new Thread(() -> {
            try {
                // A failed delete is swallowed and the search is still enqueued.
                db.searchEntryDao().deleteAll();
            } catch (Exception ignored) {
            }
            workManager.enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request);
        }, "entry-search").start();
        return true;
    }

    public void onSearchWork(List<WorkInfo> infos) {
        // No run under the name yet, so there is nothing to show.
        if (infos == null || infos.isEmpty()) return;
        // Only the first WorkInfo of the list is read.
        boolean finished = infos.get(0).getState().isFinished();
        if (progressView != null) progressView.setVisibility(finished ? View.GONE : View.VISIBLE);
        // Clearing the flag makes this run once per search, so later emissions of the same
        // finished state neither reattach the view nor scroll again.
        if (finished && isSearchPending) {
            isSearchPending = false;
            resultsList.setEmptyView(emptyView);
            PrefsStore.notifyScrollEntryListToTop(requireContext());
        }
    }

    /**
     * Packs the hit into a bundle passed as "i_bundle" with is_single_layout set; position is 0,
     * and the id goes in both as the int entry_id and the string post_id, for example id 42 gives
     * entry_id 42 and post_id "42".
     */
    public void openResult(SearchEntry entry) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", 0);
        bundle.putInt("entry_id", entry.id);
        bundle.putString("post_id", String.valueOf(entry.id));
        bundle.putString("title", entry.title);
        bundle.putString("b_url", entry.link);
        bundle.putString("thumb_url", entry.thumbnail);
        bundle.putBoolean("is_search", true);
        Intent intent = new Intent(requireContext(), EntryDetailActivity.class);
        intent.putExtra("i_bundle", bundle);
        intent.putExtra("is_single_layout", true);
        startActivity(intent);
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
    }

    /** The search box is this screen's own; the toolbar's search item is not shown. */
    @Override
    public void onPrepareMenu(@NonNull Menu menu) {
        MenuItem item = menu.findItem(R.id.action_search_view);
        if (item != null) item.setVisible(false);
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        // Returning false leaves every menu item to other handlers.
        return false;
    }

    /** The hits, newest first. */
    public final class ResultsAdapter extends RowsAdapter<SearchEntry, EntryListAdapter.EntryViewHolder> {
        @NonNull
        @Override
        public EntryListAdapter.EntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EntryListAdapter.EntryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_entry, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EntryListAdapter.EntryViewHolder holder, int position) {
            // The click lambda captures this entry, so the tap opens the hit that was bound,
            // whatever position it later has.
            final SearchEntry entry = items.get(position);
            holder.bind(entry);
            holder.itemView.setOnClickListener(v -> openResult(entry));
        }
    }
}
