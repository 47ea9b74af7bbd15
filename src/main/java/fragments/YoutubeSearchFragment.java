/*
 * Lists YouTube search results kept in a local table. search() clears that table and the stored
 * page token on a shared single-thread executor, then queues the search worker; reloadResults()
 * reads the table back and posts it to the main thread for the adapter. When onSearchFinished asks
 * for the fallback web search, the loaded page is parsed into VideoEntity rows, stored, and listed
 * the same way. The inherited flags isLoading, hasFailed and noResultsFound are set before each
 * showState() call, which turns them into the progress view, a message or the list. The views
 * exist only after onViewCreated, so a query that arrives earlier waits in pendingQuery.
 */
package fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;

import app.auth.ConnectionChecker;
import app.auth.PrefsStore;
import app.adapter.RowsAdapter;
import app.base.QuerySubmit;
import app.base.SearchScreen;

import com.bumptech.glide.Glide;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.youtube.YoutubeWebSearch;
import com.normebex.app.service.modules.youtube.YoutubeSearchWorker;
import com.normebex.app.ui.activities.youtube.YoutubePlayerFsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import entity.VideoEntity;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The YouTube search list: a query from the screen's search view runs YoutubeSearchWorker (the
 * YouTube Data API search plus the videos' details, stored in the youtube_search table), and the
 * stored videos are listed; none shows the "no results" state. When the worker asks for the web
 * view search, the search page of the remote "youtube_web_search_json" (a YoutubeWebSearch) loads
 * in a hidden web view and its rows are stored as the videos. Scrolling to the end asks for the
 * next page. A video opens full screen in YoutubePlayerFsActivity.
 */
public class YoutubeSearchFragment extends SearchScreen {

    /**
     * Returned by refreshTag() and loadMoreTag(), so a first search and a next-page request are
     * queued under different tags.
     */
    public static final String WORK_TAG = "youtube_search";
    public static final String WORK_TAG_MORE = "youtube_search_more";

    /**
     * A single static thread for every instance, so table clears, enqueues, web-row inserts and
     * reads run in the order they were submitted. A reload queued after a clear therefore never
     * sees the old rows.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** The query waiting to be searched once the fragment can (see UiTaskRunner kind 10). */
    public String pendingQuery;
    public View messageView;
    public TextView messageTitle;
    public TextView messageText;
    public Button retryButton;
    public VideoAdapter adapter;
    /**
     * Carries executor results back to the main thread, the only thread where views and the
     * adapter are touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The web view search's config while its page loads; null otherwise. */
    public YoutubeWebSearch webConfig;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_youtube_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.youtubeResultList);
        messageView = view.findViewById(R.id.youtubeMessageView);
        messageTitle = view.findViewById(R.id.msg_1);
        messageText = view.findViewById(R.id.msg_2);
        retryButton = view.findViewById(R.id.retrySearchButton);
        progressView = view.findViewById(R.id.youtubeProgress);
        createWebView(view.findViewById(R.id.webViewContainer), new PageHtmlCallback(this, 2));
        adapter = new VideoAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // dy > 0 limits this to downward scrolls, and canScrollVertically(1) being false
                // means the end of the list is reached; loadMore() ignores repeat calls while a
                // load runs.
                if (dy > 0 && !rv.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        // Runs the last query again; search() trims it and ignores it if blank.
        retryButton.setOnClickListener(v -> search(query));
        watchSearch();
        showState();
        // A query that arrived before the view existed is used once. pendingQuery is cleared
        // before search() so the query is not parked again. Otherwise a non-empty query already
        // held only relists the stored rows and does not search again.
        if (!TextUtils.isEmpty(pendingQuery)) {
            String waiting = pendingQuery;
            pendingQuery = null;
            search(waiting);
        } else if (!TextUtils.isEmpty(query)) {
            reloadResults();
        }
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        // searchBox may return null; in that case no listener is attached.
        SearchView searchView = searchBox(menu, R.string.youtube_search_hint);
        if (searchView == null) {
            return;
        }
        searchView.setOnQueryTextListener(new QuerySubmit(text -> {
            search(text);
            searchView.clearFocus();
        }, null));
    }

    /** Starts a new search; before the view exists the query waits in pendingQuery. A blank query does nothing. */
    public void search(String text) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        // With no attachment or no view, the adapter and views can't be used. The trimmed query is
        // parked for onViewCreated, and query itself is left unchanged.
        if (!isAdded() || getView() == null) {
            pendingQuery = text.trim();
            return;
        }
        query = text.trim();
        // Clearing webConfig makes readWebResults for a web page still loading from the previous
        // query return without storing anything.
        webConfig = null;
        noResultsFound = false;
        hasFailed = false;
        isLoading = true;
        // An empty list with isLoading true makes showState() show only the progress view.
        adapter.submit(new ArrayList<>());
        showState();
        final Context app = requireContext().getApplicationContext();
        // The query is copied into q so the background task queues it as it is now, even if query
        // changes before the task runs.
        final String q = query;
        EXECUTOR.execute(() -> {
            // The token reset and table clear run before enqueue on the same thread, so no stale
            // next-page token or old rows carry over into the new search.
            PrefsStore.setYoutubeNextPageToken(app, "");
            PrefsStore.setYoutubeSearching(app, true);
            AppDatabase database = database(app);
            // With no reachable database the clear is skipped, but the worker is still queued.
            if (database != null) {
                database.youtubeSearchDao().clearAll();
            }
            enqueue(app, q, false);
        });
    }

    /** Asks for the next page while online, not loading, and with a next page token. */
    public void loadMore() {
        // An empty list means the first page hasn't been shown, so there is nothing to continue
        // from.
        if (isLoading || TextUtils.isEmpty(query) || adapter.getItemCount() == 0 || !isAdded()) {
            return;
        }
        Context context = requireContext().getApplicationContext();
        // An empty token means no further page is known, and nothing is queued while offline.
        if (TextUtils.isEmpty(PrefsStore.getYoutubeNextPageToken(context)) || !ConnectionChecker.isNetworkAvailable(context)) {
            return;
        }
        // Set before enqueue so further bottom-of-list scroll events return at the first check,
        // until reloadResults resets it.
        isLoading = true;
        enqueue(context, query, true);
    }

    /**
     * Any RuntimeException while reaching the repository, for example an application that isn't
     * MyApplication, returns null, so every caller must handle a null database.
     */
    public static AppDatabase database(Context context) {
        try {
            return ((MyApplication) context.getApplicationContext()).getRepository().database;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public Class<? extends ListenableWorker> searchWorker() {
        return YoutubeSearchWorker.class;
    }

    @Override
    public String refreshTag() {
        return WORK_TAG;
    }

    @Override
    public String loadMoreTag() {
        return WORK_TAG_MORE;
    }

    @Override
    public void onSearchFinished(WorkInfo info) {
        // A failure that asks for the web search ("is_search_with_webview") means nothing was found;
        // any other failure is an error that offers a retry.
        hasFailed = info.getState() == WorkInfo.State.FAILED
                && !info.getOutputData().getBoolean("is_search_with_webview", false);
        // The web search starts whatever the work's state was; its rows arrive later through
        // readWebResults.
        if (info.getOutputData().getBoolean("is_search_with_webview", false)) {
            searchWithWebView();
        }
    }

    /** Loads the config's search page for the query in the web view; no config: nothing to wait for. */
    public void searchWithWebView() {
        // A config that can't be read or loaded throws into the catch and leaves webConfig null,
        // so any page result that arrives is ignored.
        try {
            webConfig = new Gson().fromJson(FirebaseRemoteConfig.getInstance().getString("youtube_web_search_json"), YoutubeWebSearch.class);
            WebViewSearch.load(webView, webConfig.searchPage(), query);
        } catch (Exception e) {
            webConfig = null;
        }
    }

    /** The web view's page has loaded (null: none): its rows are stored as the found videos, then listed. */
    public void readWebResults(String html) {
        // The config is copied first because the posted task later sets webConfig to null, and a
        // new search may also clear it in the meantime.
        final YoutubeWebSearch config = webConfig;
        // A null config means no web search is pending, or a newer search cancelled it, so the
        // page is dropped.
        if (config == null || !isAdded()) return;
        final Context app = requireContext().getApplicationContext();
        EXECUTOR.execute(() -> {
            // A parse failure, no rows or an unreachable database all end here with nothing
            // stored; the list is still reloaded afterwards.
            try {
                database(app).youtubeSearchDao().insertAll(toVideoEntities(WebViewSearch.rows(html, config.baseUrl, config.root, config.list), config));
            } catch (Exception ignored) {
                // No page or no rows: nothing is found.
            }
            // webConfig is cleared before reloadResults, so isLoading becomes false and an empty
            // table shows the no-results message instead of progress.
            handler.post(() -> {
                webConfig = null;
                reloadResults();
            });
        });
    }

    /**
     * The page's rows as videos: the id from the row's link (its "v" parameter, else its last path
     * segment), the title and duration of the row, the channel, views and date within its metadata
     * (the row when it has none). A row without a link is left out.
     */
    public static List<VideoEntity> toVideoEntities(Elements rows, YoutubeWebSearch config) {
        List<VideoEntity> videos = new ArrayList<>();
        for (Element row : rows) {
            try {
                // selectFirst gives null for a row with no link, and the resulting exception drops
                // the row. "abs:href" resolves a relative href against the page's base URI before
                // parsing. Example: a link whose query has v=abc gives id abc; a link with no v
                // whose last segment is xyz gives xyz.
                Uri link = Uri.parse(row.selectFirst(config.url).attr("abs:href"));
                VideoEntity video = new VideoEntity();
                video.id = link.getQueryParameter("v") != null ? link.getQueryParameter("v") : link.getLastPathSegment();
                // An empty metadata selector, or no match inside this row, falls back to searching
                // the whole row.
                Element metadata = TextUtils.isEmpty(config.metadata) ? null : row.selectFirst(config.metadata);
                metadata = metadata != null ? metadata : row;
                video.title = text(row, config.title);
                video.channelTitle = text(metadata, config.channel);
                video.viewCount = text(metadata, config.views);
                video.publishedAt = text(metadata, config.date);
                video.durationText = text(row, config.duration);
                // A link with neither a v parameter nor a path segment gives an empty or null id,
                // and the row is skipped.
                if (!TextUtils.isEmpty(video.id)) videos.add(video);
            } catch (Exception ignored) {
                // No link: the row is left out.
            }
        }
        return videos;
    }

    /** The text of the first element under scope that the selector picks; "" for none. */
    private static String text(Element scope, String selector) {
        // An empty selector is never passed to jsoup, and a missing element reads as empty text,
        // so a field is never null.
        Element element = TextUtils.isEmpty(selector) ? null : scope.selectFirst(selector);
        return element == null ? "" : element.text().trim();
    }

    /** Reads the stored videos off the main thread and lists them. */
    @Override
    public void reloadResults() {
        // A detached fragment has no context to read with.
        if (!isAdded()) return;
        final Context app = requireContext().getApplicationContext();
        EXECUTOR.execute(() -> {
            AppDatabase database = database(app);
            // With no database the list is empty, which shows as "no results" unless the search
            // failed.
            final List<VideoEntity> videos = database == null ? new ArrayList<>() : database.youtubeSearchDao().getAll();
            handler.post(() -> {
                // The fragment may have been detached, or lost its view, while the read ran.
                if (!isAdded() || getView() == null) return;
                // While a web page is still loading the state stays loading, so an empty table
                // keeps showing progress instead of "no results".
                isLoading = webConfig != null;
                // Example: 0 videos with hasFailed false gives the no-results message; 0 videos
                // with hasFailed true gives the error with retry; any videos show the list.
                noResultsFound = videos.isEmpty() && !hasFailed;
                adapter.submit(videos);
                showState();
            });
        });
    }

    /** Progress while loading; the message view for no query yet, no results or an error; else the list. */
    @Override
    public void showState() {
        if (getView() == null) return;
        // Progress and messages appear only over an empty list; once rows exist, a next-page load
        // shows neither.
        boolean empty = adapter.getItemCount() == 0;
        progressView.setVisibility(isLoading && empty ? View.VISIBLE : View.GONE);
        boolean showMessage = !isLoading && empty;
        messageView.setVisibility(showMessage ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(showMessage && hasFailed ? View.VISIBLE : View.GONE);
        if (!showMessage) return;
        if (hasFailed) {
            messageTitle.setText(R.string.error);
            // The message text is empty when the network is available and names the missing
            // connection when it isn't.
            messageText.setText(ConnectionChecker.isNetworkAvailable(requireContext())
                    ? "" : getString(R.string.error_msg_not_network_connection));
        } else if (noResultsFound) {
            messageTitle.setText(R.string.search_no_results);
            messageText.setText(R.string.search_try_different_keywords);
        } else {
            messageTitle.setText(R.string.youtube_search_start);
            messageText.setText("");
        }
    }

    /** Opens a video full screen. */
    public void openVideo(VideoEntity video) {
        // A row without an id can't form the watch URL, so tapping it does nothing.
        if (!isAdded() || video == null || TextUtils.isEmpty(video.id)) return;
        Bundle bundle = new Bundle();
        bundle.putString("post_id", video.id);
        bundle.putString("title", video.title);
        bundle.putString("b_url", "https://www.youtube.com/watch?v=" + video.id);
        bundle.putString("thumb", video.thumbnailUrl);
        Intent intent = new Intent(requireContext(), YoutubePlayerFsActivity.class);
        // All values travel in one Bundle under the "i_bundle" extra, not as separate extras.
        intent.putExtra("i_bundle", bundle);
        startActivity(intent);
    }

    /** The result rows: thumbnail with duration (or "LIVE"), title, channel and views. */
    public static final class VideoAdapter extends RowsAdapter<VideoEntity, VideoAdapter.Holder> {
        public final YoutubeSearchFragment fragment;

        public VideoAdapter(YoutubeSearchFragment fragment) {
            this.fragment = fragment;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_youtube_video, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            VideoEntity video = items.get(position);
            Context context = holder.itemView.getContext();
            holder.title.setText(video.title);
            // Example: channel "News" and views "12K" give "News • " followed by the youtube_views
            // string formatted with 12K. Without a channel the separator is left out.
            StringBuilder meta = new StringBuilder();
            if (!TextUtils.isEmpty(video.channelTitle)) meta.append(video.channelTitle);
            if (!TextUtils.isEmpty(video.viewCount)) {
                if (meta.length() > 0) meta.append(" \u2022 ");
                meta.append(context.getString(R.string.youtube_views, video.viewCount));
            }
            holder.meta.setText(meta);
            // isLive == 1 replaces the duration with the live label; an empty result hides the
            // badge.
            String duration = video.isLive == 1 ? context.getString(R.string.youtube_live) : video.durationText;
            holder.duration.setText(duration);
            holder.duration.setVisibility(TextUtils.isEmpty(duration) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(video.thumbnailUrl)) {
                Glide.with(holder.thumb).load(video.thumbnailUrl).into(holder.thumb);
            } else {
                holder.thumb.setImageDrawable(null);
            }
            // Set again on every bind so a recycled row opens the video it now shows.
            holder.itemView.setOnClickListener(v -> fragment.openVideo(video));
        }

        /**
         * Looks up the row's four views once, so binding doesn't search the layout each time.
         */
        public static final class Holder extends RecyclerView.ViewHolder {
            public final ImageView thumb;
            public final TextView duration;
            public final TextView title;
            public final TextView meta;

            public Holder(@NonNull View itemView) {
                super(itemView);
                thumb = itemView.findViewById(R.id.videoThumb);
                duration = itemView.findViewById(R.id.videoDuration);
                title = itemView.findViewById(R.id.videoTitle);
                meta = itemView.findViewById(R.id.videoMeta);
            }
        }
    }
}
