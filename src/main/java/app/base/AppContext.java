/*
 * Drives a video screen for a module post. The post bundle is parsed into an ordered list of
 * playable servers; the current one goes to a single long-lived ExoPlayer with its own headers,
 * user agent and subtitles, and the server menu, retry button and save toggle all act on that
 * list. State is shared through fields: streams and serverIndex pick what plays, contentBundle
 * from the parent supplies the title, id and stream data, and contentLoaded tracks whether an item
 * was handed over. Store reads and writes run off the main thread and post their results back.
 */
package app.base;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.auth.BackgroundExecutor;
import app.auth.ServerPositionComparator;
import common.AppExecutors;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.model.streaming.Server;
import com.normebex.app.model.streaming.subtitles.Subtitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The in-app ExoPlayer screen of a module post: the post bundle ("i_bundle") names the stream data,
 * whose servers (those not played by a web view or YouTube, in the order of their position) are
 * played in a StyledPlayerView with their side-loaded subtitles; the detail fragment of the module
 * sits in {@code content_frame} below. The screens call this class under three vocabularies
 * (Post/Mav, Mic/Mub, Muv); every name leads to the same steps, and the three bundle fields always
 * hold the same bundle (see PlayerScreen).
 */
public abstract class AppContext extends PlayerScreen {

    private static final String TAG = "AppContext";

    /** One playable server of the stream data, with what ExoPlayer needs beyond the Server model. */
    public static final class PlayerStream {
        /**
         * Never null, with a non-empty url, once readStreams adds the stream.
         */
        public Server server;
        /**
         * The explicit MIME type from the JSON; null lets mimeTypeOf infer one from the URL.
         */
        public String mimeType;
        public String userAgent;
        /**
         * Header name to value, sent with every request to this server; a repeated name keeps its
         * last value.
         */
        public final Map<String, String> headers = new HashMap<>();
        /**
         * Kept in JSON order; the first one becomes the default subtitle track.
         */
        public final List<Subtitle> subtitles = new ArrayList<>();
    }

    public boolean needsReload;
    /**
     * True once a media item was built and handed over; set false by showError and
     * clearPlayerState.
     */
    public boolean contentLoaded;
    /**
     * The last save state shown on the toggle.
     */
    public boolean saved;

    /**
     * Null when the application is not MyApplication; runInBackground then starts plain threads.
     */
    public BackgroundExecutor backgroundExecutor;
    /** Main-thread and background executors (the Mav save task posts its result through them). */
    public final AppExecutors appExecutors = AppExecutors.getInstance();
    /** Extras the player was started with; handed along with the saved-state callback. */
    public Bundle playerExtras;

    public ExoPlayer player;
    public StyledPlayerView playerView;
    public MediaItem currentMediaItem;
    public final List<PlayerStream> streams = new ArrayList<>();
    /**
     * Index into streams of the server that plays; reset to 0 whenever the list is rebuilt.
     */
    public int serverIndex;

    public View loadingView;
    public View placeholderView;
    public View errorView;
    public TextView errorText;
    public Button retryView;
    public Button serverButton;
    // The save toggle of the post, under the names the screens use.
    public ImageButton playButton;
    public ImageButton retryButton;
    public ImageButton switchButton;

    /**
     * The post id last handed to the recent list, so repeated syncs of one post record it only
     * once.
     */
    private String recordedPostId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_player_exo);
        if (getApplication() instanceof MyApplication) {
            // Taken before syncBundle, whose recent-record task runs through it.
            backgroundExecutor = ((MyApplication) getApplication()).taskExecutor;
        }
        // Streams are read before setupPlayer, which starts playing the current one.
        syncBundle(launchBundle(savedInstanceState));
        initViews();
        initToolbar();
        // Runs after initViews so that playerView exists to take the player.
        setupPlayer();
        initAds();
    }

    // ---- the bundle ----

    /** Makes the bundle the screen's post under every name, reads its stream data, records it as recent. */
    public void syncBundle(Bundle bundle) {
        setBundle(bundle);
        // readStreams resets serverIndex, so a new bundle always starts at the first server.
        readStreams(bundle);
        String postId = bundle == null ? null : bundle.getString("post_id");
        // The id is marked before the task runs, so a recording that fails is not retried for the
        // same post; a null id records nothing.
        if (postId != null && !postId.equals(recordedPostId)) {
            recordedPostId = postId;
            // Store access stays off the main thread, and failures are only logged.
            runInBackground(() -> {
                try {
                    PostStore.recordRecent(getApplicationContext(), bundle);
                } catch (Exception e) {
                    Log.w(TAG, "recent not recorded", e);
                }
            });
        }
    }

    public void applyArguments(Bundle bundle) {
        syncBundle(bundle);
    }

    public void bindBundle(Bundle bundle) {
        syncBundle(bundle);
    }

    /** Servers of the bundle's stream data that ExoPlayer plays, ordered by position. */
    public void readStreams(Bundle bundle) {
        // Cleared first, so missing, empty or unreadable data leaves no servers and loadContent
        // shows the no-stream error.
        streams.clear();
        serverIndex = 0;
        String json = bundle == null ? null : bundle.getString("stream_data");
        if (TextUtils.isEmpty(json)) return;
        try {
            JsonElement root = JsonParser.parseString(json);
            // The expected shape is an object with a servers array; anything else yields an empty
            // list.
            if (!root.isJsonObject() || !root.getAsJsonObject().has("servers")) return;
            // A servers value that is not an array throws here; the catch below handles it.
            JsonArray array = root.getAsJsonObject().getAsJsonArray("servers");
            Gson gson = new Gson();
            for (JsonElement element : array) {
                if (!element.isJsonObject()) continue;
                JsonObject object = element.getAsJsonObject();
                Server server = gson.fromJson(object, Server.class);
                // Entries that Gson cannot map, or that have no URL, are dropped.
                if (server == null || TextUtils.isEmpty(server.url)) continue;
                String kind = playerKind(server);
                // Web, full-screen web and YouTube servers never enter this list.
                if (kind.equals("WEB") || kind.equals("WEB_FS") || kind.equals("YT")) continue;
                PlayerStream stream = new PlayerStream();
                stream.server = server;
                stream.mimeType = string(object, "mime_type");
                stream.userAgent = string(object, "user_agent");
                if (object.has("headers") && object.get("headers").isJsonArray()) {
                    for (JsonElement header : object.getAsJsonArray("headers")) {
                        // Each header is one string split at the first colon: Referer: a:b gives
                        // the name Referer and the value a:b. Non-string entries, lines without a
                        // colon and lines starting with one are skipped.
                        String line = header.isJsonPrimitive() ? header.getAsString() : "";
                        int colon = line.indexOf(':');
                        if (colon > 0) stream.headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
                if (object.has("subtitles") && object.get("subtitles").isJsonArray()) {
                    for (JsonElement sub : object.getAsJsonArray("subtitles")) {
                        Subtitle subtitle = gson.fromJson(sub, Subtitle.class);
                        // A subtitle is kept only when it has a url or a file.
                        if (subtitle != null && (!TextUtils.isEmpty(subtitle.url) || !TextUtils.isEmpty(subtitle.file))) {
                            stream.subtitles.add(subtitle);
                        }
                    }
                }
                streams.add(stream);
            }
            final ServerPositionComparator comparator = new ServerPositionComparator();
            // ServerPositionComparator compares the Server objects. Collections.sort is stable, so
            // servers it ranks equal keep their JSON order.
            Collections.sort(streams, (a, b) -> comparator.compare(a.server, b.server));
        } catch (Exception e) {
            Log.w(TAG, "stream data not readable", e);
            // On any error nothing is kept, not even servers parsed before the error.
            streams.clear();
        }
    }

    private static String string(JsonObject object, String key) {
        // Returns null for a missing key and for JSON null, objects and arrays; numbers and
        // booleans come back as text.
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    // ---- views ----

    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        playerView = findViewById(R.id.player_view);
        loadingView = findViewById(R.id.loadingView);
        // placeholderView is the same view as loadingView, not a second one.
        placeholderView = loadingView;
        errorView = findViewById(R.id.player_error);
        errorText = findViewById(R.id.error_msg);
        retryView = findViewById(R.id.retry_btn);
        serverButton = findViewById(R.id.serverButton);
        playButton = findViewById(R.id.playButton);
        // retryButton and switchButton point at the save toggle, so any code that uses either name
        // acts on it.
        retryButton = playButton;
        switchButton = playButton;
        // setOnClickListener replaces an earlier listener, so the repeated initViews calls made
        // through its other names do not stack handlers; views missing from the layout are
        // skipped.
        if (retryView != null) retryView.setOnClickListener(v -> reloadPlayer());
        if (serverButton != null) serverButton.setOnClickListener(this::showServerMenu);
        if (playButton != null) playButton.setOnClickListener(v -> toggleSaved());
    }

    public void setUpViews() {
        initViews();
    }

    public void setupControls() {
        initViews();
    }

    public void setUpControls() {
        initViews();
    }

    public void setupListeners() {
        initViews();
    }

    public void setUpActions() {
        initViews();
    }

    public void setupToolbar(Bundle bundle) {
        syncBundle(bundle);
        initToolbar();
    }

    public void setUpHeader() {
        initToolbar();
    }

    // ---- the player ----

    /** Plays the current server of the bundle's stream data, or shows the retry state when none is playable. */
    public void setupPlayer() {
        // The player is built once and reused for later posts and servers; only onDestroy drops
        // it.
        if (player == null) {
            DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
            player = new ExoPlayer.Builder(this)
                    .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSource.Factory(this, http)))
                    .build();
            // The listener is added only to a new player, so calling setupPlayer again does not
            // duplicate it.
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    // Ready and ended both mean loading is over; buffering leaves the spinner as
                    // it is.
                    if (state == Player.STATE_READY || state == Player.STATE_ENDED) {
                        if (loadingView != null) loadingView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    // Any playback error switches to the error view, which carries the retry
                    // button.
                    showError(getString(R.string.player_error_playback));
                }
            });
        }
        // Attached on every call, so the view stays bound when setupPlayer runs through its other
        // names.
        if (playerView != null) playerView.setPlayer(player);
        loadContent();
    }

    public void setUpPlayer() {
        setupPlayer();
    }

    public void showYoutubeFragment() {
        setupPlayer();
    }

    public void setupObservers() {
        refreshSavedState();
    }

    public void setUpFooter() {
        refreshSavedState();
    }

    /** Gives the player the media item of the current server, with its subtitles. */
    public void loadContent() {
        // With no playable server, whatever played before is stopped and cleared, then the
        // no-stream message is shown.
        if (streams.isEmpty()) {
            currentMediaItem = null;
            if (player != null) {
                player.stop();
                player.clearMediaItems();
            }
            showError(getString(R.string.player_error_no_stream));
            return;
        }
        // An out-of-range index falls back to the first server, for example index 2 after the list
        // shrank to one server.
        if (serverIndex < 0 || serverIndex >= streams.size()) serverIndex = 0;
        PlayerStream stream = streams.get(serverIndex);
        if (errorView != null) errorView.setVisibility(View.GONE);
        if (playerView != null) playerView.setVisibility(View.VISIBLE);
        if (serverButton != null) {
            // The menu button only shows when there is a choice, that is with two or more servers.
            serverButton.setVisibility(streams.size() > 1 ? View.VISIBLE : View.GONE);
            serverButton.setText(serverTitle(serverIndex));
        }
        currentMediaItem = buildMediaItem(stream);
        // Set even when there is no player yet, so it means an item was built, not that playback
        // started.
        contentLoaded = true;
        if (player != null) {
            // Headers and user agent of this server go with its requests.
            DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                    .setAllowCrossProtocolRedirects(true)
                    .setDefaultRequestProperties(stream.headers);
            // An empty user agent keeps ExoPlayer's own default.
            if (!TextUtils.isEmpty(stream.userAgent)) http.setUserAgent(stream.userAgent);
            // A new factory is made for each load because headers and user agent differ per
            // server; setMediaSource bypasses the factory given to the builder.
            DefaultMediaSourceFactory factory = new DefaultMediaSourceFactory(new DefaultDataSource.Factory(this, http));
            // setMediaSource replaces what played before, so switching servers starts the new
            // source from the beginning.
            player.setMediaSource(factory.createMediaSource(currentMediaItem));
            player.prepare();
            // Playback starts on its own once the player is prepared.
            player.setPlayWhenReady(true);
        }
    }

    public MediaItem buildMediaItem(PlayerStream stream) {
        // The title and media id come from contentBundle; with no bundle both are empty strings.
        String title = contentBundle == null ? "" : contentBundle.getString("title", "");
        MediaItem.Builder builder = new MediaItem.Builder()
                .setUri(stream.server.url)
                .setMediaId(contentBundle == null ? "" : contentBundle.getString("post_id", ""))
                .setMediaMetadata(new MediaMetadata.Builder().setTitle(title).build());
        String mimeType = mimeTypeOf(stream.mimeType, stream.server.url);
        // A null type is left unset, and ExoPlayer infers the format itself.
        if (mimeType != null) builder.setMimeType(mimeType);
        List<MediaItem.SubtitleConfiguration> subtitles = new ArrayList<>();
        boolean first = true;
        for (Subtitle subtitle : stream.subtitles) {
            // The url wins over the file, and the label wins over the title.
            String url = !TextUtils.isEmpty(subtitle.url) ? subtitle.url : subtitle.file;
            String label = !TextUtils.isEmpty(subtitle.label) ? subtitle.label : subtitle.title;
            // Only the first subtitle gets the default selection flag, so it is the track chosen
            // at the start.
            subtitles.add(new MediaItem.SubtitleConfiguration.Builder(Uri.parse(url))
                    .setMimeType(subtitleMimeType(subtitle.mimeType, url))
                    .setLanguage(subtitle.code)
                    .setLabel(label)
                    .setSelectionFlags(first ? C.SELECTION_FLAG_DEFAULT : 0)
                    .build());
            first = false;
        }
        builder.setSubtitleConfigurations(subtitles);
        return builder.build();
    }

    /** The given MIME type, else one that the URL's ending implies for HLS and DASH, else null. */
    public static String mimeTypeOf(String mimeType, String url) {
        if (!TextUtils.isEmpty(mimeType)) return mimeType;
        // Only the path is tested, so a query does not hide the ending: /live/INDEX.m3u8?t=1
        // counts as HLS. An unknown ending gives null.
        String path = Uri.parse(url).getPath();
        path = path == null ? "" : path.toLowerCase(Locale.ROOT);
        if (path.endsWith(".m3u8")) return MimeTypes.APPLICATION_M3U8;
        if (path.endsWith(".mpd")) return MimeTypes.APPLICATION_MPD;
        return null;
    }

    public static String subtitleMimeType(String mimeType, String url) {
        if (!TextUtils.isEmpty(mimeType)) return mimeType;
        // The whole URL, query included, is lowercased and tested, and a null URL counts as empty;
        // anything unmatched is taken as WebVTT.
        String path = url == null ? "" : url.toLowerCase(Locale.ROOT);
        if (path.endsWith(".srt")) return MimeTypes.APPLICATION_SUBRIP;
        if (path.endsWith(".ttml") || path.endsWith(".xml") || path.endsWith(".dfxp")) return MimeTypes.APPLICATION_TTML;
        if (path.endsWith(".ssa") || path.endsWith(".ass")) return MimeTypes.TEXT_SSA;
        return MimeTypes.TEXT_VTT;
    }

    public String serverTitle(int index) {
        Server server = streams.get(index).server;
        // An untitled server gets a 1-based name: index 0 shows as number 1.
        return !TextUtils.isEmpty(server.title) ? server.title : getString(R.string.player_server_n, index + 1);
    }

    /** Plays another server of the stream data. */
    public void selectServer(int index) {
        // An out-of-range index is ignored and the current server keeps playing.
        if (index < 0 || index >= streams.size()) return;
        serverIndex = index;
        loadContent();
    }

    public void showServerMenu(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        for (int i = 0; i < streams.size(); i++) {
            // The item id equals the stream index, which the click handler passes to selectServer.
            menu.getMenu().add(0, i, i, serverTitle(i));
        }
        menu.setOnMenuItemClickListener(item -> {
            selectServer(item.getItemId());
            return true;
        });
        menu.show();
    }

    public void showError(String message) {
        // Marks the content as not loaded; the player itself is not stopped here.
        contentLoaded = false;
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        if (playerView != null) playerView.setVisibility(View.GONE);
        if (errorText != null) errorText.setText(message);
        if (errorView != null) errorView.setVisibility(View.VISIBLE);
    }

    /** Stops and forgets the played item; the player itself is kept for the next post. */
    public void clearPlayerState() {
        // The player instance stays, so setupPlayer can reuse it.
        if (player != null) {
            player.stop();
            player.clearMediaItems();
        }
        currentMediaItem = null;
        contentLoaded = false;
        streams.clear();
        serverIndex = 0;
    }

    public void clearContent() {
        clearPlayerState();
    }

    public void setLoadingState(boolean loading) {
        if (loadingView != null) loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Showing the spinner hides an earlier error; hiding the spinner leaves the error view as
        // it is.
        if (loading && errorView != null) errorView.setVisibility(View.GONE);
    }

    public void setRefreshing(boolean refreshing) {
        setLoadingState(refreshing);
    }

    public void resetContent(boolean loading) {
        setLoadingState(loading);
    }

    /** Reads the bundle's stream data again and plays it. */
    public void finishLoading() {
        // Reading again restores streams after clearPlayerState and returns to the first server,
        // because readStreams resets serverIndex.
        readStreams(contentBundle);
        loadContent();
        refreshSavedState();
    }

    public void reloadContent() {
        finishLoading();
    }

    /** The retry button: loads the post again (the Post and Mav screens also rebuild their detail). */
    public void reloadPlayer() {
        // The spinner stays until the player reports ready or ended, or until showError hides it.
        setLoadingState(true);
        finishLoading();
    }

    // ---- saved state ----

    /** Saves or unsaves the post in its module's saved table, then shows the new state. */
    public void toggleSaved() {
        // The bundle is captured now, so a post switched in before the task runs does not change
        // which post is toggled.
        final Bundle post = contentBundle;
        runInBackground(() -> {
            try {
                final boolean state = PostStore.toggleSaved(getApplicationContext(), post);
                // The value returned by toggleSaved is shown as the new state, on the main thread.
                runOnUiThread(() -> showSavedState(state));
            } catch (Exception e) {
                Log.w(TAG, "save failed", e);
            }
        });
    }

    /** Looks the post up among the saved rows and shows the result. */
    public void refreshSavedState() {
        runInBackground(this::readSavedState);
    }

    /** As refreshSavedState, on the calling (background) thread. */
    public void readSavedState() {
        try {
            // Reads contentBundle when the task runs, not when it was queued.
            final boolean state = PostStore.isSaved(getApplicationContext(), contentBundle);
            runOnUiThread(() -> showSavedState(state));
        } catch (Exception e) {
            Log.w(TAG, "saved state not read", e);
        }
    }

    public void showSavedState(boolean isSaved) {
        // Results come from background work and can arrive after the screen has closed.
        if (isDestroyed() || isFinishing()) return;
        saved = isSaved;
        if (playButton != null) {
            playButton.setImageResource(isSaved ? R.drawable.ic_player_saved : R.drawable.ic_player_save);
            playButton.setContentDescription(getString(isSaved ? R.string.player_unsave : R.string.player_save));
            playButton.setSelected(isSaved);
        }
    }

    public void runInBackground(Runnable task) {
        if (backgroundExecutor != null) {
            backgroundExecutor.executor.execute(task);
        } else {
            // Without the app executor each task gets its own thread, so two tasks can finish in
            // either order.
            new Thread(task).start();
        }
    }

    // ---- ads and analytics ----

    /** The player layout has no ad slot, so there is no ad to load. */
    public void initAds() {
    }

    public void setupAds() {
        initAds();
    }

    public void initAdBanner() {
        initAds();
    }

    public void initAnalytics() {
    }

    public void logScreenStart(String name) {
        trackScreen(name);
    }

    public void logScreen(String name) {
        trackScreen(name);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only paused; the player and its item stay for when the screen returns.
        if (player != null) player.pause();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            // Released and set to null before super.onDestroy, so a later setupPlayer would build
            // a new player.
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
