/*
 * Shows one feed entry in a WebView. The entry is read on a single-thread executor, marked read,
 * and then shown on the main thread through a weakly held loader. The font zoom follows a
 * preference listener registered in onStart and removed in onStop. The menu offers a bookmark and
 * open in browser, and is shown only while the view is resumed. When hosted in
 * EntryDetailsActivity, the resumed page writes its entry into the activity's entryBundle for the
 * pager's share buttons. The executor also runs bookmark writes, so they come after the load in
 * order.
 */
package app.feed.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.google.gson.Gson;
import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.streaming.StreamData;
import com.normebex.app.ui.activities.feed.EntryDetailsActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.auth.PrefsStore;
import app.fragment.TaskRunnable;
import entity.EntryRecord;
import webchrome.BackPressHandler;

/**
 * One feed entry: its content as HTML in a web view at the font size of the pref
 * "entry_detail_font_size" (followed live), with share, open in the browser and a bookmark
 * (the entry's isFavorite mark) in the menu. Argument "entry_id"; "is_search" (or the hosting
 * activity's "i_bundle" saying so) reads the entry from the feed search hits instead.
 */
public class EntryDetailFragment extends Fragment implements MenuProvider {

    /** Loads the entry of a fragment held weakly. */
    public static final class EntryLoader {
        /**
         * The weak reference lets a slow read finish without keeping a destroyed fragment alive.
         */
        public final WeakReference<EntryDetailFragment> fragmentRef;
        public final int entryId;

        public EntryLoader(EntryDetailFragment fragment, int entryId) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.entryId = entryId;
        }
    }

    public WebView webView;
    /** The web view's chrome client: a back press first leaves a full-screen video. */
    public BackPressHandler backPressHandler;
    public EntryRecord entry;
    public int entryId;
    public boolean isSearch;
    public String title, postId, link, imageUrl, commentsUrl, baseUrl, streamDataJson;
    /**
     * The CSS starts empty and is built by resetCustomCss and appendCustomCss.
     */
    public String customCss = "";
    public boolean hasHeaderImage;
    public String backgroundColor = "transparent";
    /**
     * Having one thread keeps the entry read, the read mark and bookmark writes in the order they
     * were queued.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The listener reacts only to the font-size key, and only between onStart and onStop.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener fontSizeListener = (prefs, key) -> {
        if ("entry_detail_font_size".equals(key)) applyFontSize();
    };

    public static void resetCustomCss(EntryDetailFragment fragment) {
        fragment.customCss = "";
    }

    public static void appendCustomCss(EntryDetailFragment fragment, String css) {
        // Each call appends to the CSS; call resetCustomCss first to build it anew.
        fragment.customCss = fragment.customCss + css;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_entry_detail, container, false);
        webView = root.findViewById(R.id.entry_webview);
        // Every link the content opens goes to the browser; returning true keeps the WebView on
        // the entry.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // links of the content open in the browser
                openInBrowser(url);
                return true;
            }
        });
        // The extra layer is added over the page and handed to BackPressHandler, which uses it for
        // full-screen video.
        FrameLayout videoLayout = new FrameLayout(inflater.getContext());
        ((ViewGroup) root).addView(videoLayout);
        webView.setWebChromeClient(backPressHandler = new BackPressHandler(webView, videoLayout));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Without arguments, getInt gives entry_id 0 and getBoolean gives is_search false.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        entryId = args.getInt("entry_id");
        isSearch = args.getBoolean("is_search");
        if (!isSearch && requireActivity().getIntent() != null) {
            Bundle iBundle = requireActivity().getIntent().getBundleExtra("i_bundle");
            // The activity's "is_search" counts only when its entry_id matches, so the pager's
            // other pages still read normal entries.
            isSearch = iBundle != null && iBundle.getBoolean("is_search") && iBundle.getInt("entry_id") == entryId;
        }
        applyFontSize();
        // The menu belongs to the view lifecycle and is active only while resumed, so it goes away
        // with the view.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        reloadContent();
    }

    @Override
    public void onStart() {
        super.onStart();
        PrefsStore.registerPrefsListener(requireContext(), fontSizeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        shareOnHost();
    }

    /** The pager's share buttons share the entry of the page on screen, the one resumed. */
    public void shareOnHost() {
        // Only the resumed page with a loaded entry writes, so the bundle always describes the
        // page on screen.
        if (!isResumed() || entry == null || !(getActivity() instanceof EntryDetailsActivity)) return;
        // A new bundle replaces the last page's one rather than merging keys.
        Bundle shown = ((EntryDetailsActivity) getActivity()).entryBundle = new Bundle();
        shown.putString("post_id", String.valueOf(entry.id));
        shown.putString("title", entry.title);
        shown.putString("b_url", entry.link);
        shown.putString("thumb_url", entry.imageUrl);
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with onStart, so a stopped page keeps no listener.
        PrefsStore.unregisterPrefsListener(requireContext(), fontSizeListener);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // shutdown still lets queued work run; the posted result then finds the fragment gone and
        // shows nothing.
        executor.shutdown();
        super.onDestroy();
    }

    /** Ready for a result when its view is up and its entry is loaded. */
    public boolean isReadyForResult() {
        return isAdded() && !isRemoving() && webView != null && entry != null;
    }

    /** Reads the entry again (off the main thread) and shows it. */
    public void reloadContent() {
        final EntryLoader loader = new EntryLoader(this, entryId);
        // The flag is copied so that the worker reads the value in effect when the reload began.
        final boolean search = isSearch;
        final AppDatabase db = (AppDatabase) ((MyApplication) requireContext().getApplicationContext()).getRepository().database;
        executor.execute(() -> {
            EntryRecord record = null;
            try {
                // An exception leaves record null, so the page shows the not-found message.
                record = search ? db.entryDao().findSearchEntry(loader.entryId) : db.entryDao().findEntry(loader.entryId);
                // Only entries that exist in the normal table are marked read; search hits never
                // are.
                if (record != null && !search) db.entryDao().markRead(loader.entryId);
            } catch (Exception ignored) {
            }
            final EntryRecord loaded = record;
            new Handler(Looper.getMainLooper()).post(() -> {
                EntryDetailFragment f = loader.fragmentRef.get();
                // The fragment may have been destroyed or lost its view during the read; then the
                // result is dropped.
                if (f != null && f.isAdded() && !f.isRemoving() && f.webView != null) f.show(loader, loaded);
            });
        });
    }

    public StreamData getStreamData() {
        try {
            // An empty string gives null without parsing, and malformed JSON is caught and also
            // gives null.
            return TextUtils.isEmpty(streamDataJson) ? null : new Gson().fromJson(streamDataJson, StreamData.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shows the entry: TaskRunnable kind 5 builds its page (title, "feed / author / date", the
     * content, the remote CSS and element rules) into the web view. An entry without content shows
     * its description.
     */
    public void show(EntryLoader loader, EntryRecord record) {
        entry = record;
        if (record == null) {
            // The message is HTML-encoded so that its text cannot break the markup.
            webView.loadDataWithBaseURL(null, "<html><body><p>" + TextUtils.htmlEncode(getString(R.string.entry_not_found))
                    + "</p></body></html>", "text/html", "UTF-8", null);
            return;
        }
        // The fallback writes into the record itself, so later readers of entry see the
        // description as content.
        if (TextUtils.isEmpty(record.content)) record.content = record.description;
        // The kind 5 task runs here on the main thread, not posted, so the page is built before
        // shareOnHost.
        new TaskRunnable(loader, 5, record).run();
        shareOnHost();
    }

    /** The pref holds an index of pref_font_size_values (0 small .. 3 extra large). */
    public void applyFontSize() {
        if (webView == null || getContext() == null) return;
        int index;
        try {
            index = Integer.parseInt(PrefsStore.getEntryDetailFontSize(requireContext()));
        } catch (NumberFormatException e) {
            index = 2;
        }
        // Zoom is 70 + 15 × index, clamped to 0..3: index 0 gives 70%, 2 gives 100%, 3 gives 115%,
        // and 9 is clamped to 3. A non-numeric value falls back to 2.
        webView.getSettings().setTextZoom(70 + 15 * Math.max(0, Math.min(3, index)));
    }

    public void openInBrowser(String url) {
        if (TextUtils.isEmpty(url)) return;
        try {
            // With no app able to open the URL, the error toast shows instead of a crash.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(requireContext(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /** Marks or unmarks the entry as a bookmark (the isFavorite column). */
    public void toggleBookmark() {
        // Search hits come from another table, so they have no bookmark.
        if (entry == null || isSearch) return;
        // Any value other than 1 counts as unmarked, so the toggle always sets 0 or 1.
        final boolean marked = entry.isFavorite != 1;
        entry.isFavorite = marked ? 1 : 0;
        final int id = entry.id;
        final AppDatabase db = (AppDatabase) ((MyApplication) requireContext().getApplicationContext()).getRepository().database;
        // The in-memory entry and the toast change at once; the database write follows on the
        // executor.
        executor.execute(() -> db.entryDao().setFavorite(id, marked ? 1 : 0));
        Toast.makeText(requireContext(), marked ? R.string.bookmark_added : R.string.bookmark_removed, Toast.LENGTH_SHORT).show();
        // The menu is rebuilt, so onPrepareMenu switches the title and icon to the new state.
        requireActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_entry_actions, menu);
    }

    @Override
    public void onPrepareMenu(@NonNull Menu menu) {
        MenuItem bookmark = menu.findItem(R.id.action_bookmark_entry);
        if (bookmark != null) {
            // Search hits hide the bookmark, which matches toggleBookmark refusing them.
            bookmark.setVisible(!isSearch);
            boolean marked = entry != null && entry.isFavorite == 1;
            bookmark.setTitle(marked ? R.string.bookmark_remove : R.string.bookmark_add);
            bookmark.setIcon(marked ? R.drawable.ic_bookmarked : R.drawable.ic_bookmark);
        }
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        // Only the page on screen answers; the pager keeps its neighbours resumed only when shown.
        if (!isResumed() || !isMenuVisible()) return false;
        int id = menuItem.getItemId();
        if (id == R.id.action_bookmark_entry) {
            toggleBookmark();
            return true;
        } else if (id == R.id.action_open_browser) {
            openInBrowser(link);
            return true;
        }
        return false;
    }
}
