/*
 * onCreate sets the order: layout, bundle from launchBundle, toolbar, WebView, then the subclass's
 * loadPage. The many step names come down to three actions: clearWebState stops the page and loads
 * a blank one, reloadWeb shows progress and calls loadPage, and reloadPlayer does both in that
 * order. Progress hides whenever a page finishes loading. serversFor parses the bundle's
 * stream_data JSON with Gson and keeps the servers whose playerKind matches. The WebView follows
 * the activity's pause, resume and destroy, and the back key walks the page history first.
 */
package app.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.normebex.app.R;
import com.normebex.app.model.streaming.Server;
import com.normebex.app.model.streaming.StreamData;
import app.auth.ServerPositionComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A player screen that plays a module post in a WebView ({@code webViewContainer}) above the
 * module's detail fragment ({@code content_frame}). The post bundle comes as "i_bundle"; the screens
 * call the steps under several names, which all lead here, and the bundle fields stay equal (see
 * PlayerScreen).
 */
public abstract class WebPlayerBase extends PlayerScreen {

    private static final String TAG = "WebPlayer";

    /**
     * Copied from goHome once in onCreate, after setBundle; WebPlayerPanel passes it on as
     * is_go_home when it hands a post to another screen.
     */
    public boolean isGoHome;

    public FrameLayout webViewContainer;
    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_web);
        // Set before loadPage, the first call that can read the post.
        setBundle(launchBundle(savedInstanceState));
        isGoHome = goHome;
        initToolbar();
        webViewContainer = findViewById(R.id.webViewContainer);
        progressBar = findViewById(R.id.progress_bar);
        createWebView();
        loadPage();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void createWebView() {
        // Without the container no WebView is made and webView stays null; the later steps all
        // check for null.
        if (webViewContainer == null) return;
        webView = new WebView(this);
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Lets the page start media without a user tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Exposed to page scripts as MyJsInterface; only the methods annotated with
        // @JavascriptInterface can be called from the page.
        webView.addJavascriptInterface(new JsBridge(), "MyJsInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires for every finished page, including the blank page that clearWebState
                // loads.
                hideProgress();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // Index 0 places the WebView below any children already in the container.
        webViewContainer.addView(webView, 0);
    }

    /** The JS bridge the players' pages call. */
    public final class JsBridge {
        @JavascriptInterface
        public void checkElementsHTML(String html) {
            // Logs only the length of what the page sends, never its text.
            Log.d(TAG, "page html " + (html == null ? 0 : html.length()));
        }
    }

    /** Loads what this screen plays into the WebView. */
    public abstract void loadPage();

    /** The servers of the bundle's stream data played by the given player kinds, ordered by position. */
    public List<Server> serversFor(String... players) {
        List<Server> out = new ArrayList<>();
        // The list is empty when there is no bundle, no stream_data, unreadable JSON or no
        // matching server.
        String json = contentBundle == null ? null : contentBundle.getString("stream_data");
        if (TextUtils.isEmpty(json)) return out;
        try {
            StreamData data = new Gson().fromJson(json, StreamData.class);
            if (data == null || data.servers == null) return out;
            for (Server server : data.servers) {
                if (server == null || TextUtils.isEmpty(server.url)) continue;
                String kind = playerKind(server);
                for (String player : players) {
                    // Each server is added at most once, on its first matching player. For
                    // example, serversFor("a", "b") keeps servers of kind a or b and drops the
                    // rest.
                    if (kind.equals(player)) {
                        out.add(server);
                        break;
                    }
                }
            }
            Collections.sort(out, new ServerPositionComparator());
        } catch (Exception e) {
            Log.w(TAG, "stream data not readable", e);
        }
        return out;
    }

    public void showProgress() {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    // ---- the steps under their names ----

    /** Stops the page; the next reload loads it again. */
    public void clearWebState() {
        if (webView != null) {
            webView.stopLoading();
            // Loading about:blank replaces the current page, which ends whatever it was playing.
            webView.loadUrl("about:blank");
        }
    }

    public void resetState() {
        clearWebState();
    }

    public void resetWebContent() {
        clearWebState();
    }

    public void releasePlayer() {
        clearWebState();
    }

    public void resetPlayer() {
        clearWebState();
    }

    public void resetYoutubeContent() {
        clearWebState();
    }

    /**
     * The bar stays visible until onPageFinished hides it.
     */
    public void reloadWeb() {
        showProgress();
        loadPage();
    }

    /**
     * Does the same as reloadWeb: it shows progress and loads the page again.
     */
    public void hideLoading() {
        reloadWeb();
    }

    public void reloadWebContent() {
        reloadWeb();
    }

    public void initPlayer() {
        reloadWeb();
    }

    public void refreshData() {
        reloadWeb();
    }

    public void reloadYoutubeContent() {
        reloadWeb();
    }

    /** Loads the post again. */
    public void reloadPlayer() {
        // Clearing first stops the old page before loadPage starts the new one.
        clearWebState();
        reloadWeb();
    }

    public void onRetry() {
        reloadPlayer();
    }

    public void onReload() {
        reloadPlayer();
    }

    /** The web player layout has no ad slot, so there is no ad to load. */
    public void initAdBanner() {
    }

    public void setUpViews() {
        // Reports the screen under the simple name of the concrete activity class.
        trackScreen(getActivityClass().getSimpleName());
    }

    public void logScreenView(String name) {
        trackScreen(name);
    }

    public void logWebScreen(String name) {
        trackScreen(name);
    }

    public void logYoutubeScreen(String name) {
        trackScreen(name);
    }

    @Override
    public void onBackPressed() {
        // Back moves through the WebView's history first; only when it has no earlier page does
        // the activity handle the key.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        // The WebView pauses before the activity's own onPause and resumes after its onResume.
        if (webView != null) webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Destroyed before super.onDestroy and the field cleared, so any later call sees null.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
