package app.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.adapter.PostBundleAdapter;
import app.util.IntentFactory;

import com.normebex.app.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import base.BaseListActivity;

/**
 * A module search screen: the query from the host's search view runs the module's search worker
 * (first page under "&lt;module&gt;_post_search_refresh_work", later pages under
 * "&lt;module&gt;_post_search_load_more_work"), the hits stored by the worker are listed, the end of the
 * list asks for the next page while online, and a tap opens the post in its screen. The screen
 * shows the empty state when nothing was found and the error state when the search failed.
 */
public abstract class ModuleSearchFragment extends BaseFragment
        implements PostBundleAdapter.OnPostClickListener, MenuProvider {

    public static final int INITIAL_OFFSET = 0;

    public RecyclerView recyclerView;
    public ProgressBar progressView;
    public ProgressBar loadMoreBar;
    public View emptyView;
    public View errorView;
    public TextView messageView;
    public PostBundleAdapter adapter;
    public String query = "";
    public boolean noResultsFound;
    public boolean hasFailed;
    public boolean isLoading;
    public boolean interstitialFailed;
    /** The post waiting for an interstitial to close before it opens. */
    public Bundle pendingBundle;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** "mav" or "muv": names the work. */
    public abstract String moduleName();

    /** "MAV" or "MUV": routes the hits to the module's screens. */
    public abstract String moduleKey();

    public abstract Class<? extends ListenableWorker> searchWorker();

    /** Forgets the previous search: its stored hits and its page token / page number. */
    public abstract void clearSearch(Context context);

    /** The stored hits as post bundles (called off the main thread). */
    public abstract List<Bundle> loadResults(Context context);

    public String refreshTag() {
        return moduleName() + "_post_search_refresh_work";
    }

    public String loadMoreTag() {
        return moduleName() + "_post_search_load_more_work";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            query = savedInstanceState.getString("search_query", "");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_module_post_search, container, false);
        recyclerView = view.findViewById(R.id.search_list);
        progressView = view.findViewById(R.id.progress_bar);
        loadMoreBar = view.findViewById(R.id.loadMoreBar);
        emptyView = view.findViewById(R.id.empty_view);
        errorView = view.findViewById(R.id.error_view);
        messageView = view.findViewById(R.id.search_message);
        Button retry = view.findViewById(R.id.retry_btn);
        retry.setOnClickListener(v -> search(query));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new PostBundleAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (!rv.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        requireActivity().addMenuProvider(this, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        WorkManager workManager = WorkManager.getInstance(requireContext());
        workManager.getWorkInfosByTagLiveData(refreshTag()).observe(getViewLifecycleOwner(), this::onSearchWork);
        workManager.getWorkInfosByTagLiveData(loadMoreTag()).observe(getViewLifecycleOwner(), this::onLoadMoreWork);
        showState();
        if (!TextUtils.isEmpty(query)) {
            reloadResults();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("search_query", query);
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        MenuItem item = menu.findItem(R.id.action_search_view);
        if (item == null || !(item.getActionView() instanceof SearchView)) {
            return;
        }
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        searchView.setIconified(false);
        if (!TextUtils.isEmpty(query)) {
            searchView.setQuery(query, false);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                search(text);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                return false;
            }
        });
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        return false;
    }

    /** Starts a new search for {@code text}; a blank query does nothing. */
    public void search(String text) {
        if (text == null || text.trim().isEmpty() || !isAdded()) {
            return;
        }
        query = text.trim();
        noResultsFound = false;
        hasFailed = false;
        isLoading = true;
        adapter.submit(null);
        showState();
        if (getActivity() instanceof BaseListActivity) {
            ((BaseListActivity) getActivity()).notifySearchStarted();
        }
        final Context app = requireContext().getApplicationContext();
        final String q = query;
        executor.execute(() -> {
            clearSearch(app);
            enqueue(app, q, false);
        });
    }

    /** Asks for the next page of the current search while online and not already loading. */
    public void loadMore() {
        if (isLoading || TextUtils.isEmpty(query) || adapter == null || adapter.getItemCount() == 0 || !isAdded()) {
            return;
        }
        if (!isOnline(requireContext())) {
            Toast.makeText(requireContext(), R.string.error_msg_not_network_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        isLoading = true;
        enqueue(requireContext().getApplicationContext(), query, true);
    }

    private void enqueue(Context context, String q, boolean isLoadMore) {
        Data input = new Data.Builder()
                .putString("search_query", q)
                .putBoolean("is_load_more", isLoadMore)
                .build();
        String tag = isLoadMore ? loadMoreTag() : refreshTag();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(searchWorker())
                .setInputData(input)
                .addTag(tag)
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork("name_" + tag,
                isLoadMore ? ExistingWorkPolicy.KEEP : ExistingWorkPolicy.REPLACE, request);
    }

    public void onSearchWork(List<WorkInfo> infos) {
        if (infos == null || infos.isEmpty() || TextUtils.isEmpty(query)) {
            return;
        }
        WorkInfo info = infos.get(0);
        if (!info.getState().isFinished()) {
            isLoading = true;
            showState();
            return;
        }
        Data out = info.getOutputData();
        noResultsFound = out.getBoolean("no_results_found", false);
        // The workers fail with "no_results_found" alone when the source answered with nothing:
        // that is the empty state, not an error.
        hasFailed = info.getState() == WorkInfo.State.FAILED && out.getBoolean("is_has_failed", !noResultsFound);
        if (hasFailed) {
            onSearchFailed();
        }
        reloadResults();
    }

    public void onLoadMoreWork(List<WorkInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        boolean running = !infos.get(0).getState().isFinished();
        if (loadMoreBar != null) {
            loadMoreBar.setVisibility(running ? View.VISIBLE : View.GONE);
        }
        if (!running) {
            reloadResults();
        }
    }

    /** The search failed: the error state shows with its retry button. */
    public void onSearchFailed() {
        hasFailed = true;
    }

    /** Reads the stored hits and lists them. */
    public void reloadResults() {
        if (!isAdded()) {
            return;
        }
        final Context app = requireContext().getApplicationContext();
        executor.execute(() -> {
            final List<Bundle> results = loadResults(app);
            if (recyclerView != null) {
                recyclerView.post(() -> {
                    if (!isAdded() || adapter == null) {
                        return;
                    }
                    isLoading = false;
                    adapter.submit(results);
                    showState();
                });
            }
        });
    }

    /** Progress while the first page loads; then the list, the empty or the error state. */
    public void showState() {
        if (recyclerView == null) {
            return;
        }
        boolean hasItems = adapter != null && adapter.getItemCount() > 0;
        boolean searched = !TextUtils.isEmpty(query);
        progressView.setVisibility(isLoading && !hasItems ? View.VISIBLE : View.GONE);
        errorView.setVisibility(!isLoading && !hasItems && hasFailed ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(!isLoading && !hasItems && !hasFailed && searched ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        if (messageView != null) {
            messageView.setText(hasFailed ? R.string.error : R.string.search_no_results);
        }
    }

    @Override
    public void onPostClick(Bundle post) {
        openPost(post);
    }

    /** Opens the post in the screen its format and player choose. */
    public void openPost(Bundle post) {
        if (post == null || !isAdded()) {
            return;
        }
        pendingBundle = null;
        openActivity(IntentFactory.create("i_bundle", post), IntentFactory.screenFor(post, moduleKey()), post);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A post bundle of a stored row (the keys BundleConverter writes). */
    public static Bundle toBundle(entity.PostColumns p, String id, String url, String categories, String tags) {
        Bundle b = new Bundle();
        b.putString("post_id", id);
        b.putString("m_module", p.module);
        b.putString("m_module_player", p.modulePlayer);
        b.putString("title", p.title);
        b.putString("duration", p.duration);
        b.putString("date", p.date);
        b.putLong("date_millis", p.dateMillis);
        b.putString("content", p.content);
        b.putString("format", p.format);
        b.putString("poster", p.poster);
        b.putString("thumb", p.thumb);
        b.putString("thumbFull", p.thumbFull);
        b.putString("stream_data", p.streamData);
        b.putString("b_url", url);
        b.putString("b_categories", categories);
        b.putString("b_tags", tags);
        b.putString("badge1", p.badge1);
        b.putString("badge2", p.badge2);
        b.putString("badge3", p.badge3);
        return b;
    }
}
