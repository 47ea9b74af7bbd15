/*
 * Plays one YouTube video in a WebView and may show an interstitial ad when the user leaves.
 * onCreate reads the "i_bundle" extras, turns the "b_url" value into iframe markup, blackens a div
 * wrapping the iframe with Jsoup and loads the result under a youtube.com base URL. One of two
 * WebViewClient variants cancels navigation, hides the progress overlay and answers remotely
 * blocked URLs with empty responses. A back press the chrome client doesn't consume may show an ad
 * and defer the exit through pendingAction to runPendingAction. onDestroy releases the listener,
 * the Facebook ad and the WebView.
 */
package com.normebex.app.ui.activities.youtube;

import app.base.BaseYoutubeActivity;

import app.auth.ActivityHelper;
import app.auth.AdDisplay;
import app.auth.ConnectionChecker;
import util.NotificationHelper;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import b6.NotifyUiTask;
import b6.WebViewLongClickListener;

import android.util.Log;

import com.normebex.app.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.startapp.sdk.adsbase.StartAppAd;

import androidx.core.app.NotificationManagerCompat;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.dispatch.PrivacyClickListener;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import org.jsoup.Jsoup;

import app.ui.dialog.BaseUpdateActivity;
import app.ui.dialog.WebPrefChangeListener;

import z5.SharedLongClickListener;

public class YoutubePlayerFsActivity extends BaseUpdateActivity {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Cleared after the first offline toast in showNetworkError, so an activity instance shows
     * that toast at most once however many resources fail.
     */
    public boolean showNetworkWarning = true;
    public WebView webView;
    public FullscreenChromeClient chromeClient;
    public FrameLayout webViewContainer;
    public Bundle extras;
    public FrameLayout progressContainer;
    public int videoWidth;
    public int videoHeight;
    public int videoState;
    /**
     * Copied from the "is_interstitial_loaded" extra in onCreate, false when the key is absent.
     */
    public boolean interstitialLoaded;
    /**
     * showInterstitial shows it only while it is non-null, and its callback sets it back to null
     * once the ad appears, so the same ad is not shown twice.
     */
    public InterstitialAd admobInterstitial;
    public com.facebook.ads.InterstitialAd fbInterstitial;
    /**
     * Built with this activity as context; its state is saved and restored alongside the
     * activity's.
     */
    public final StartAppAd startAppAd = new StartAppAd(this);
    public boolean adsEnabled = true;
    public boolean destroyed = false;
    /**
     * When true, onRestart replays onBackPressed, so coming back to the activity takes the same
     * exit path as a back press.
     */
    public boolean backOnRestart;
    /**
     * Set by onBackPressed when the activity handles the press itself; runPendingAction finishes
     * the activity only when this is true.
     */
    public boolean backPressed = false;
    /**
     * Registered on every onResume and unregistered in onDestroy.
     */
    public final WebPrefChangeListener prefListener = new WebPrefChangeListener(this, 1);

    @Override
    public final Class<?> getHomeActivityClass() {
        return YoutubePlayerFsActivity.class;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_youtube_web_fs);
        // The launching intent must carry the "i_bundle" bundle: getBundleExtra returns null
        // without it, and the next line then throws NullPointerException.
        extras = getIntent().getBundleExtra("i_bundle");
        interstitialLoaded = extras.getBoolean("is_interstitial_loaded", false);

        View nonVideoLayout = findViewById(R.id.nonVideoFullscreenLayout);
        ViewGroup videoLayout = findViewById(R.id.videoFullscreenLayout);

        progressContainer = findViewById(R.id.progressContainer);
        webViewContainer = findViewById(R.id.webViewContainer);

        // The WebView is made in code rather than inflated; removeAllViews empties the container
        // first so it holds only this view.
        webView = new WebView(getApplicationContext());
        webViewContainer.removeAllViews();
        webViewContainer.addView(webView);

        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookies are a per-WebView setting, so this call needs the instance; it
        // covers frames from domains other than the base URL.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        // Lets the embedded video start playing without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);

        webView.setBackgroundColor(Color.BLACK);
        webView.setHapticFeedbackEnabled(false);
        webView.setOnLongClickListener(new WebViewLongClickListener());

        // Static switch: it turns remote debugging off for every WebView in the process, not only
        // this one.
        WebView.setWebContentsDebuggingEnabled(false);

        // The chrome client receives the non-video layout and the fullscreen container from this
        // activity's layout.
        chromeClient = new FullscreenChromeClient(nonVideoLayout, videoLayout);
        chromeClient.fullscreenToggleListener = new PrivacyClickListener(this, 3);

        webView.setWebChromeClient(chromeClient);

        PlayerJsBridge bridge = new PlayerJsBridge(YoutubePlayerFsActivity.this);
        // Page scripts reach the bridge as the global MyJsInterface; the bridge holds the activity
        // only weakly.
        webView.addJavascriptInterface(bridge, "MyJsInterface");

        // The two clients behave the same; they differ only in which shouldOverrideUrlLoading
        // overload they override, the WebResourceRequest one in ModernWebViewClient and the String
        // one in LegacyWebViewClient.
        if (ActivityHelper.supportsRequestOverride()) {
            webView.setWebViewClient(new ModernWebViewClient(this));
        } else {
            webView.setWebViewClient(new LegacyWebViewClient(this));
        }

        if (progressContainer != null) {
            // The overlay stays visible until a client sees video traffic or a finished page and
            // hides it.
            progressContainer.setVisibility(View.VISIBLE);
        }

        String url;
        url = extras.getString("b_url");
        // From here the variable changes meaning: prepareVideoUrl adjusts the URL, and
        // buildIframeHtml then replaces it with HTML markup that embeds it.
        url = ActivityHelper.prepareVideoUrl(url);
        Log.d("YoutubePlayerFsActivity", String.format("loadIFrameData() url = %s", url));
        url = BaseYoutubeActivity.buildIframeHtml(url);

        // Jsoup wraps the markup in a full html, head and body document; with no iframe present
        // that normalized document is loaded without any added style.
        Document d = Jsoup.parse(url, "");
        Element ms = d.body().selectFirst("iframe");
        if (ms != null) {
            // A div wrapping the iframe gets a black background
            if (ms.hasParent() && ms.parent().tagName().equals("div")) {
                // attr replaces any style the div already had rather than appending to it.
                ms.parent().attr("style", "background-color: #000;");
            }
        }
        String iframe = d.html();

        if (webView != null) {
            // The youtube.com base URL gives the markup that origin, so relative links and the
            // page's origin resolve against it.
            webView.loadDataWithBaseURL("https://www.youtube.com/", iframe, "text/html", "UTF-8", null);
        }
    }

    // Answers blocked URLs from the remote config with an empty response
    public static WebResourceResponse interceptRequest(YoutubePlayerFsActivity activity, WebResourceRequest request) {
        try {
            // A blocked resource gets a text/plain response with no content instead of a network
            // fetch.
            ByteArrayInputStream emptyStream = new ByteArrayInputStream("".getBytes());
            String url = request.getUrl().toString();
            // The block list is read from remote config on every request; an empty or missing
            // value blocks nothing.
            String json = RemoteConfig.getWebviewDisallowUrlsJson();
            if (!TextUtils.isEmpty(json) && ActivityHelper.matchesAny(url, json)) {
                return new WebResourceResponse("text/plain", "UTF-8", emptyStream);
            }
        } catch (Exception ignored) {
        }
        // Null tells the WebView to load the resource normally; reached when the URL isn't blocked
        // or when any exception was thrown and ignored above.
        return null;
    }

    /**
     * Client for devices where supportsRequestOverride() is false; it overrides the String form of
     * shouldOverrideUrlLoading.
     */
    public static final class LegacyWebViewClient extends WebViewClient {
        /**
         * Weak, so the client doesn't keep a closed activity alive; each callback acts only while
         * the activity exists and is neither destroyed nor finishing, and otherwise falls back to
         * WebViewClient's default.
         */
        public final WeakReference<YoutubePlayerFsActivity> activityRef;

        public LegacyWebViewClient(YoutubePlayerFsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            YoutubePlayerFsActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                // True cancels the navigation, so while the activity lives every link or redirect
                // inside the player page is dropped.
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
            YoutubePlayerFsActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                // A resource URL containing "googlevideo" or "videoplayback" is taken as video
                // data arriving, which can hide the overlay before onPageFinished fires.
                if (url.contains("googlevideo") || url.contains("videoplayback")) {
                    if (activity.progressContainer != null) {
                        activity.progressContainer.setVisibility(View.GONE);
                    }
                }
            }
            super.onLoadResource(view, url);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            YoutubePlayerFsActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                // Hides the overlay even when no video resource was seen, so a page that never
                // requests video still clears it.
                if (activity.progressContainer != null) {
                    activity.progressContainer.setVisibility(View.GONE);
                }
            }
            super.onPageFinished(view, url);
        }

        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            YoutubePlayerFsActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                // This overload fires for failures of any resource, not only the main page, so
                // showNetworkError may run many times per load.
                showNetworkError(activity, view);
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            YoutubePlayerFsActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                // shouldInterceptRequest runs off the UI thread; interceptRequest only reads the
                // URL and remote config, touching no views.
                return interceptRequest(activity, request);
            }
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Used when supportsRequestOverride() is true; behaves like LegacyWebViewClient but overrides
     * the WebResourceRequest overload of shouldOverrideUrlLoading.
     */
    public static final class ModernWebViewClient extends WebViewClient {
        public final WeakReference<YoutubePlayerFsActivity> activityRef;

        public ModernWebViewClient(YoutubePlayerFsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            YoutubePlayerFsActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                String url = request.getUrl().toString();
                // As in the legacy client, every navigation is cancelled while the activity lives,
                // whatever the URL.
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
            YoutubePlayerFsActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                if (url.contains("googlevideo") || url.contains("videoplayback")) {
                    if (activity.progressContainer != null) {
                        activity.progressContainer.setVisibility(View.GONE);
                    }
                }
            }
            super.onLoadResource(view, url);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            YoutubePlayerFsActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                if (activity.progressContainer != null) {
                    activity.progressContainer.setVisibility(View.GONE);
                }
            }
            super.onPageFinished(view, url);
        }

        @Override
        public final void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            YoutubePlayerFsActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                showNetworkError(activity, view);
            }
            super.onReceivedError(view, req, rerr);
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            YoutubePlayerFsActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                return interceptRequest(activity, request);
            }
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Runs for each resource error: it repaints the view black and swaps its long-click listener
     * every time, but shows the toast only while the warning flag is set and ConnectionChecker
     * reports no connection. Example: three failed loads while offline give one toast; failures
     * while online give none and keep the flag set.
     */
    public static void showNetworkError(YoutubePlayerFsActivity activity, WebView view) {
        view.setBackgroundColor(Color.BLACK);
        view.setOnLongClickListener(new SharedLongClickListener(2));
        if (activity.showNetworkWarning && !ConnectionChecker.isConnected(activity)) {
            activity.showNetworkWarning = false;
            Toast.makeText(activity, activity.getString(R.string.error_msg_not_network_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The network comes from the remote config key "default_interstitial_ads_youtube_player"; a
     * value matching no case, or a network with no ad ready, returns false. Otherwise the Facebook
     * and StartApp paths pass on their show call's result, while the ironSource and AdMob paths
     * return true after calling show.
     */
    public final boolean showInterstitial(Activity activity) {
        String type = FirebaseRemoteConfig.getInstance().getString("default_interstitial_ads_youtube_player");
        switch (type) {
            case "facebook":
                if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                    return fbInterstitial.show();
                }
                break;
            case "ironSource":
                if (IronSource.isInterstitialReady()) {
                    // The youtube-specific placement id wins, then the general id from
                    // RemoteConfig; with neither, the no-argument show call is used.
                    String isId = FirebaseRemoteConfig.getInstance().getString("ironSource_interstitial_id_youtube");
                    if (TextUtils.isEmpty(isId)) {
                        isId = RemoteConfig.getIronSourceInterstitialId();
                    }
                    if (!TextUtils.isEmpty(isId)) {
                        IronSource.showInterstitial(isId);
                    } else {
                        IronSource.showInterstitial();
                    }
                    return true;
                }
                break;
            case "startIO":
                if (startAppAd != null && startAppAd.isReady()) {
                    return AdDisplay.showStartAppInterstitial(YoutubePlayerFsActivity.this, startAppAd);
                }
                break;
            case "admob":
                if (admobInterstitial != null) {
                    // The callback is set before show so this ad's events are caught: showing
                    // clears the field and reports opened, while dismissal and a failed show both
                    // report closed.
                    admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            admobInterstitial = null;
                            PrefsStore.notifyInterstitialAdOpened(activity);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            PrefsStore.notifyInterstitialAdClosed(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError error) {
                            PrefsStore.notifyInterstitialAdClosed(activity);
                        }
                    });
                    admobInterstitial.show(activity);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public final void onBackPressed() {
        // The chrome client gets the press first; only when it is null or returns false does the
        // activity handle it.
        if (chromeClient == null || !chromeClient.handleBackPressed()) {
            backPressed = true;
            boolean success = false;
            // Example: with the remote flag on and an AdMob ad loaded, showInterstitial returns
            // true and the activity stays open behind the ad; with the flag off or no ad ready, it
            // exits at once.
            boolean b = RemoteConfig.isShowInterstitialOnBackPressed();
            if (b) {
                success = showInterstitial(YoutubePlayerFsActivity.this);
                if (success) {
                    // The exit is deferred: pendingAction marks it, and runPendingAction finishes
                    // the activity when it is called.
                    pendingAction = true;
                    return;
                }
            }
            super.onBackPressed();
            ActivityHelper.applyExitAnimation(YoutubePlayerFsActivity.this);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (startAppAd != null) {
            // StartApp's own state goes into the same bundle, after the activity's.
            startAppAd.onSaveInstanceState(outState);
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restored before super, the reverse of the save order.
        if (startAppAd != null) {
            startAppAd.onRestoreInstanceState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        PrefsStore.registerPrefsListener(this, prefListener);
        try {
            // All notifications are cancelled, first through the helper's notifier and then
            // through its NotificationManagerCompat, created here if the field is null; any
            // failure is swallowed so resume goes on.
            new NotificationHelper(this).getNotifier().cancelAll();
            NotificationHelper helper = new NotificationHelper(this);
            if (helper.notificationManager == null) {
                helper.notificationManager = NotificationManagerCompat.from(helper);
            }
            helper.notificationManager.cancelAll();
        } catch (Exception e) {
        }
        if (webView != null) {
            // Pairs with webView.onPause in onPause, resuming the page's paused processing.
            webView.onResume();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        // Replays back handling, including a possible interstitial, when backOnRestart is set.
        if (backOnRestart) {
            onBackPressed();
        }
    }

    @Override
    public final void onDestroy() {
        // The listener and the Facebook ad are released before super.onDestroy; the WebView is
        // torn down after it.
        PrefsStore.unregisterPrefsListener(this, prefListener);
        if (fbInterstitial != null) {
            fbInterstitial.destroy();
            fbInterstitial = null;
        }
        super.onDestroy();
        try {
            if (webViewContainer != null && webView != null) {
                // The WebView is detached from its container, emptied and given no chrome client
                // before destroy; loading about:blank stops the current page, and nulling the
                // field makes later null checks skip it. The try keeps a teardown failure from
                // crashing onDestroy.
                webViewContainer.removeAllViews();
                webView.clearHistory();
                webView.clearCache(true);
                webView.setWebChromeClient(null);
                webView.loadUrl("about:blank");
                webView.onPause();
                webView.removeAllViews();
                webView.destroyDrawingCache();
                webView.destroy();
                webView = null;
            }
        } catch (Exception ignored) {
        }
    }

    /** True while a back press waits for the interstitial it showed to close. */
    public boolean pendingAction;
    /** Set when an interstitial could not be shown (on_interstitial_ad_failed). */
    public boolean interstitialFailed;

    /** Runs what waited for the interstitial: the back press that showed it leaves the screen. */
    public void runPendingAction() {
        // Returns at once when nothing is pending or the activity is already ending; clearing the
        // flag before finishing makes repeated calls act once.
        if (!pendingAction || isFinishing() || isDestroyed()) {
            return;
        }
        pendingAction = false;
        // Only a back-press exit is resumed: with backPressed false the flag is just cleared and
        // the activity stays.
        if (backPressed) {
            finish();
            ActivityHelper.applyExitAnimation(this);
        }
    }

    /**
     * Object exposed to page JavaScript; it keeps the activity weakly and forwards events to the
     * UI thread.
     */
    public static final class PlayerJsBridge {
        public final WeakReference<YoutubePlayerFsActivity> activityRef;

        public PlayerJsBridge(YoutubePlayerFsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @JavascriptInterface
        public void notifyUI(int event, String type, String data) {
            final YoutubePlayerFsActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) return;

            // runOnUiThread moves the work to the main thread, where NotifyUiTask receives the
            // bridge, the event, the data and the activity.
            activity.runOnUiThread(new NotifyUiTask(this, event, data, activity));
        }
    }
}
