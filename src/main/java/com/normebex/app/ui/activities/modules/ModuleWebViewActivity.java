/*
 * Hosts a configurable web page in a WebView that is built at runtime. Each load takes one of
 * three paths, chosen from the current Server settings: a plain loadUrl with optional headers, an
 * HTML-parser load run by PageLoadTask on a worker thread, or a generated iframe wrapper document
 * trimmed with jsoup selectors. One of two WebViewClient subclasses forwards navigation, error,
 * history and interception callbacks to static helpers in this class through a weak reference.
 * handleUrlOverride sends links to other apps, to ActivityHelper.openUrl after an optional
 * interstitial, or to the parser and iframe paths. Shared fields tie back, home and history
 * handling together, and onDestroy tears the WebView down.
 */
package com.normebex.app.ui.activities.modules;

import app.auth.ActivityHelper;
import helpers.AppConfig;
import app.auth.ConnectionChecker;
import app.auth.PrefsStore;
import tasks.ActivityCallback;
import app.dispatch.PageLoadTask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.normebex.app.R;
import com.normebex.app.model.streaming.Server;
import com.normebex.app.ui.activities.DeepLinkActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import config.RemoteConfig;

import webchrome.BackPressHandler;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import org.jsoup.parser.Parser;

import base.ActivityEventListener;
import base.BaseActivity;
import base.DownloadHandler;
import base.LongClickListener;

import org.jsoup.Jsoup;
import org.jsoup.Connection;

import listeners.RetryClickListener2;

/**
 * Configuration getters such as getServer, getPageUrl and the script lists come from BaseActivity,
 * as do the ad helpers. This class only combines them.
 */
public class ModuleWebViewActivity extends BaseActivity {

    /**
     * Assigned in onCreate to the chrome client. onBackPressed asks it first and falls through to
     * its own handling when it is null or does not consume the press.
     */
    public BackPressHandler chromeHandler;
    public FrameLayout   webViewContainer;
    public WebView       webView;
    public ProgressBar   progressBar;
    /**
     * Static, so every instance shares one value. onCreate sets it to the start page URL.
     * updateHistory compares loaded URLs against it to detect the home page, and the home button
     * saves it to history.
     */
    public static  String lastLoadedUrl      = "";
    /**
     * Set to true on each exit through back navigation, just before an interstitial may be shown.
     */
    public         boolean       backPressed = false;
    /**
     * Holds an external URL while an interstitial is showing in its place. It is reset to null
     * when the URL is opened straight away.
     */
    public         String        pendingUrl;
    public         int           loadStep;
    public         int           pageStep;
    public         int           navStep;

    /**
     * Starts true. handleLoadError sets it to false the first time it finds no connection, so the
     * offline toast appears at most once per activity instance.
     */
    public         boolean       showNetworkToast = true;

    /**
     * Set by the home button when back history exists. updateHistory resets it and clears the
     * WebView history once the home URL has loaded, so back no longer returns to pages visited
     * before home.
     */
    public boolean clearHistoryPending;

    public String primaryUrl;

    /**
     * Registered with PrefsStore on every onResume and unregistered only in onDestroy.
     */
    public final ActivityEventListener lifecycleListener = new ActivityEventListener(this, 0);

    @Override
    public final int getLayoutResource() {
        // This layout must provide every view id that onCreate looks up: the two fullscreen
        // layouts, webViewContainer, progress_bar and retry_btn. A missing id gives a null view,
        // and using it throws.
        return R.layout.activity_module_webview;
    }

    @Override
    public final Class<?> getActivityClass() {
        return ModuleWebViewActivity.class;
    }

    /**
     * Method handling onBackPressed Function
     */
    @Override
    public final void onBackPressed() {
        // Back is tried in this order: the chrome handler, then an external launch, then WebView
        // history, then leaving. For example, with two pages of WebView history, two presses step
        // back inside the page and the third leaves.
        if (chromeHandler == null || !chromeHandler.handleBackPress()) {
            // When the activity was opened from outside, back returns to the main screen instead
            // of walking the page history.
            if (launchedExternally) {
                openMainScreen(this);
                return;
            }

            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                backPressed = true;

                // Show the interstitial ad before leaving, if enabled
                if (AppConfig.isBackInterstitialEnabled() && showInterstitialAd(this, getInterstitialAdKey())) {
                    return;
                }
                super.onBackPressed();
                // Runs after super.onBackPressed has started finishing the activity.
                ActivityHelper.applyExitAnimation(this);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init WebView
        if (isHeaderNavigation()) {
            setupHeaderNavigation();
        } else if (isFooterNavigation()) {
            setupFooterNavigation();
        } else if (isFloatingNavigation()) {
            setupFloatingNavigation();
        } else if (isDrawerNavigation()) {
            setupDrawerNavigation();
        }

        // These two layouts are handed to the BackPressHandler, which swaps between them for
        // fullscreen video.
        View nonVideoLayout = this.findViewById(R.id.nonVideoFullscreenLayout);
        ViewGroup videoLayout    = (ViewGroup) this.findViewById(R.id.videoFullscreenLayout);
        webViewContainer = this.findViewById(R.id.webViewContainer);

        // Built with this activity, which the page's dialogs and popups need; onDestroy destroys it.
        webView = new WebView(this);

        // Adjust display option
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // The container is emptied first, so the new WebView is its only child.
        webViewContainer.removeAllViews();
        webViewContainer.addView(webView);

        progressBar = this.findViewById(R.id.progress_bar);

        //Web View Loading error handling
        Button retry_btn = findViewById(R.id.retry_btn);
        retry_btn.setOnClickListener(new RetryClickListener2(this, 1));

        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are enabled process-wide, and third-party cookies are enabled for this WebView
        // only.
        cookieManager.setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // White is the fallback. A server wvBgColor such as "#FF0000" gives red. An unparsable
        // value makes Color.parseColor throw IllegalArgumentException, and the catch restores
        // white.
        int defaultWebviewColor = Color.WHITE;
        try {
            Server server = this.getServer();
            if (server != null) {
                if (!TextUtils.isEmpty(server.wvBgColor)) {
                    defaultWebviewColor = Color.parseColor(server.wvBgColor);
                }
            }

        } catch (Exception ex) {
            defaultWebviewColor = Color.WHITE;
        }

        webView.setBackgroundColor(defaultWebviewColor); // Set Background color
        webView.setHapticFeedbackEnabled(false);

        String userAgent = getUserAgent();


        // The user agent falls back in three steps: getUserAgent, then the AppConfig default, then
        // the hard-coded desktop browser string.
        if (TextUtils.isEmpty(userAgent)) {

            String remoteUa = AppConfig.getDefaultUserAgent(this);
            if (!TextUtils.isEmpty(remoteUa)) {
                userAgent = remoteUa;
            } else {
                userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/107.0.0.0 Safari/537.36";
            }
        }

        // Handle user agent prefix and suffix
        if (!TextUtils.isEmpty(userAgent)) {
            // The prefix and suffix are each added only if the agent does not already start or end
            // with them, so the result never carries them twice. For example, agent "UA" with
            // prefix "P " and suffix " S" becomes "P UA S", and "P UA S" stays unchanged.
            String base_user_agent = getUserAgentPrefix();
            if (!TextUtils.isEmpty(base_user_agent)) {
                if (!userAgent.startsWith(base_user_agent)) {
                    userAgent = base_user_agent + userAgent;
                }
            }

            String prefix_user_agent = getUserAgentSuffix();
            if (!TextUtils.isEmpty(prefix_user_agent)) {
                if (!userAgent.endsWith(prefix_user_agent)) {
                    userAgent = userAgent + prefix_user_agent;
                }
            }

        }
        //Use WebSettings class to configure the setting
        WebSettings settings = this.webView.getSettings();

        // Enable javascript support
        settings.setJavaScriptEnabled(true);

        // Pages that use localStorage or sessionStorage need DOM storage enabled.
        settings.setDomStorageEnabled(true);


        // Set User agent string for webview
        settings.setUserAgentString(userAgent);
        settings.setDisplayZoomControls(false);
        // Pages are laid out at the width their viewport meta tag asks for, not at the WebView's
        // width.
        settings.setUseWideViewPort(true);

        // Do not let javascript open windows automatically
        settings.setJavaScriptCanOpenWindowsAutomatically(false);

        // Not allow support multiple windows
        settings.setSupportMultipleWindows(false);

        // Allow playing video and audio without user gesture
        settings.setMediaPlaybackRequiresUserGesture(false);
        // This is a static setting, so it turns debugging off for every WebView in the process,
        // not just this one.
        WebView.setWebContentsDebuggingEnabled(false);

        BackPressHandler chromeClient = new BackPressHandler(nonVideoLayout, videoLayout) {
            @Override
            public final void onProgressChanged(WebView view, int newProgress) {
                try {
                    progressBar.setProgress(newProgress);
                    // The bar is hidden only at exactly 100 and shown for every other value.
                    // Failures while updating it are ignored.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning false leaves the alert to the WebView's default handling.
                return false;
            }
        };
        this.chromeHandler = chromeClient;

        // Handle switching in and out of fullscreen video
        chromeClient.fullscreenListener = new ActivityCallback(this, 4);
        this.webView.setWebChromeClient(chromeClient);
        // Both clients behave the same. They differ only in which shouldOverrideUrlLoading
        // signature they override, chosen by ActivityHelper.supportsRequestOverride.
        this.webView.setWebViewClient((ActivityHelper.supportsRequestOverride()) ? new RequestWebViewClient(this) : new UrlWebViewClient(this));

        // The home URL is recorded before the first load so that updateHistory can recognise it.
        // reloadPage(false) then picks the parser, iframe or plain path.
        lastLoadedUrl = this.getPageUrl();
        this.reloadPage(false);

        // Load Interstitial ad
        this.loadInterstitialAd(this.getInterstitialAdKey());
        // Load Interstitial ad automatically
        scheduleInterstitialAd(this, getInterstitialAdKey());

        // The same remote key is read twice: once to decide whether the top banner is enabled and
        // once for its ad IDs. The bottom banner follows the same pattern below.
        boolean topAdEnabled = BaseActivity.isAdConfigEnabled(RemoteConfig.getInstance().
                getString("default_banner_ads_module_webview_top"));
        String configuredTopAdIds = RemoteConfig.getInstance().
                getString("default_banner_ads_module_webview_top");

        this.showTopBanner(configuredTopAdIds, topAdEnabled);

        boolean adsEnabled = BaseActivity.isAdConfigEnabled(RemoteConfig.getInstance().
                getString("default_banner_ads_module_webview"));
        String configuredAdIds = RemoteConfig.getInstance().
                getString("default_banner_ads_module_webview");

        this.showBottomBanner(configuredAdIds, adsEnabled);


    }

    /**
     * Function to get request Interstitial Id
     *
     * @return String value of Interstitial Ad ID
     */
    public final String getInterstitialAdKey() {
        // Every interstitial in this screen uses this one remote key: back, the back button, page
        // starts and external links.
        return RemoteConfig.getInstance().
                getString("default_interstitial_ads_module_webview");
    }

    /**
     * WebViewClient that overrides URL loading by URL string.
     */

    public static final class UrlWebViewClient extends WebViewClient {
        /**
         * The weak reference keeps the WebView from holding the activity alive. Every callback
         * falls back to the default behaviour once the activity is gone, destroyed or finishing.
         */
        public final WeakReference<ModuleWebViewActivity> activityRef;

        public UrlWebViewClient(ModuleWebViewActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            ModuleWebViewActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return ModuleWebViewActivity.handleUrlOverride(activity, url);
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {

            ModuleWebViewActivity activity = activityRef.get();

            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                super.onLoadResource(view, url);
            } else {
                // Runs for every resource the page loads, so the resource scripts can run many
                // times on one page.
                activity.injectResourceScript(view);
                super.onLoadResource(view, url);
            }

        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {

            ModuleWebViewActivity activity = activityRef.get();

            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                super.onPageStarted(view, url, favicon);
            } else {
                // Load Interstitial ad automatically before start new page
                activity.showInterstitialAd(activity, activity.getInterstitialAdKey());
                super.onPageStarted(view, url, favicon);
            }

        }

        @Override
        public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

            ModuleWebViewActivity activity = activityRef.get();

            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                super.doUpdateVisitedHistory(view, url, isReload);
            } else {
                //Update History
                updateHistory(activity, view, url);

                super.doUpdateVisitedHistory(view, url, isReload);
            }

        }

        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {

            ModuleWebViewActivity activity = activityRef.get();

            // Subresource failures are ignored. Only a main-frame failure triggers the error
            // handling.
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && request.isForMainFrame()) {
                //Handle Load Error
                handleLoadError(activity, view);
            }
            super.onReceivedError(view, request, error);

        }

        @Override
        public final void onPageFinished(WebView view, String url) {

            ModuleWebViewActivity activity = activityRef.get();

            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                super.onPageFinished(view, url);
            } else {
                //Update History
                updateHistory(activity, view, url);

                // Inject Page Scripts
                injectPageScripts(activity, view);

                super.onPageFinished(view, url);

            }

        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            ModuleWebViewActivity activity = activityRef.get();

            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return super.shouldInterceptRequest(view, request);
            } else {
                // Every request is passed to the activity's interceptRequest, which runs on the
                // WebView's background thread and not the main thread.
                return activity.interceptRequest(request);
            }
        }


    }


    /**
     * WebViewClient that overrides URL loading by WebResourceRequest.
     */

    public static final class RequestWebViewClient extends WebViewClient {
        public final WeakReference<ModuleWebViewActivity> activityRef;

        public RequestWebViewClient(ModuleWebViewActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            ModuleWebViewActivity activity = activityRef.get();

            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return super.shouldOverrideUrlLoading(view, request);
            } else {
                // The request URL is converted to a string so both clients share one
                // handleUrlOverride path.
                String strUrl = request.getUrl().toString();
                return ModuleWebViewActivity.handleUrlOverride(activity, strUrl);
            }

        }

        @Override
        public final void onLoadResource(WebView view, String url) {

            ModuleWebViewActivity activity = activityRef.get();

            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                super.onLoadResource(view, url);
            } else {
                // As in UrlWebViewClient, this runs for each loaded resource.
                activity.injectResourceScript(view);
                super.onLoadResource(view, url);
            }


        }

        @Override
        public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

            ModuleWebViewActivity activity = activityRef.get();

            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                super.doUpdateVisitedHistory(view, url, isReload);
            } else {
                //Update History
                updateHistory(activity, view, url);
                super.doUpdateVisitedHistory(view, url, isReload);
            }

        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {

            ModuleWebViewActivity activity = activityRef.get();

            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                super.onPageStarted(view, url, favicon);
            } else {
                // Load Interstitial ad automatically
                activity.showInterstitialAd(activity, activity.getInterstitialAdKey());
                super.onPageStarted(view, url, favicon);
            }

        }

        /**
         * Method handling Received Error
         */
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {

            ModuleWebViewActivity activity = activityRef.get();

            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && request.isForMainFrame()) {
                // Only main-frame failures reach handleLoadError, matching UrlWebViewClient.
                handleLoadError(activity, view);
            }
            super.onReceivedError(view, request, error);

        }

        @Override
        public final void onPageFinished(WebView view, String url) {

            ModuleWebViewActivity activity = activityRef.get();

            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                super.onPageFinished(view, url);
            } else {
                //Update History
                updateHistory(activity, view, url);

                // Inject Page Scripts
                injectPageScripts(activity, view);

                super.onPageFinished(view, url);

            }

        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            ModuleWebViewActivity activity = activityRef.get();

            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return super.shouldInterceptRequest(view, request);
            } else {
                //Intercept request
                return activity.interceptRequest(request);
            }
        }

    }

    /**
     * Injects the configured resource scripts into the page.
     */

    public final void injectResourceScript(WebView wv) {

        try {

            // The configured list is turned into JSON and decoded into one script. An empty result
            // injects nothing, and any failure is ignored so page loading carries on.
            String resourcesScript = decodeScript(listToJson(this.getResourceScripts()));
            if (!TextUtils.isEmpty(resourcesScript)) {
                wv.evaluateJavascript(resourcesScript, null);
            }
        } catch (Exception ex) {
        }
    }


    /**
     * read html document from server by connection and GET request with more
     * headers
     *
     * @param url     the URL to read
     * @param headers the set more headers
     * @return HtmlDocument object
     */

    public final Document fetchDocument(String url, HashMap<String, String> headers) throws IOException {
        // Fetches a page with a jsoup GET and a 120-second timeout (120000 ms), parsing bodies of
        // any content type. Headers are applied only when the map is non-empty, and a null map
        // throws. Network errors reach the caller as IOException. On Android the call must run off
        // the main thread.
        Connection request;
        if (!headers.isEmpty()) {
            request = Jsoup.connect(url);
            request.headers(headers);
            request.ignoreContentType(true);
            request.timeout((int) TimeUnit.SECONDS.toMillis(120));
            return request.get();
        } else {
            request = Jsoup.connect(url);
            request.ignoreContentType(true);
            request.timeout((int) TimeUnit.SECONDS.toMillis(120));
            return request.get();
        }
    }

    /**
     * Public function reload web view
     */
    public final void reloadPage(boolean isForce) {
        // A forced reload replays the WebView's current page and does not reread the server mode.
        // Otherwise getPageUrl is reloaded, and the path is chosen in this order: isJsoup, then
        // isLoadWithIFrame, then a plain load.
        if (webView != null) {
            if (isForce) {
                webView.reload();
            } else {
                String urlStr = this.getPageUrl();
                Server server = this.getServer();
                boolean isJsoup = server != null && server.isJsoup;
                if (isJsoup) {
                    Executors.newSingleThreadExecutor();

                    Executor executor = Executors.newFixedThreadPool(3);
                    new Handler(Looper.getMainLooper());
                    // PageLoadTask receives this activity and the URL and runs on the pool thread.
                    // shutdown lets the queued task finish but accepts no new work.
                    executor.execute(new PageLoadTask(this, 5, urlStr));
                    // The pool's thread ends once the load has run.
                    ((ExecutorService) executor).shutdown();

                } else {
                    Server iframeServer = this.getServer();
                    boolean isIFrame = (iframeServer != null
                            && iframeServer.isLoadWithIFrame);
                    if (isIFrame) {
                        // Using iframe
                        this.loadIframePage(urlStr);
                    } else {
                        HashMap headers = getRequestHeaders(); // set headers
                        // A plain loadUrl is used when there are no extra headers. Otherwise the
                        // headers go with the request.
                        if (!headers.isEmpty()) { // load with extra headers
                            this.webView.loadUrl(urlStr, headers);
                        } else {
                            this.webView.loadUrl(urlStr);
                        }
                    }

                }
            }
        }

    }

    /**
     * Load page with Iframe
     */
    public final void loadIframePage(String url) {

        // Builds a small document holding one full-viewport iframe for the URL, then edits that
        // wrapper document in place. The edits run in order: head removals, head additions, body
        // removals, body extraction. Each step has its own try, so a selector that fails to parse
        // skips only that step. The selectors act on the wrapper, not on the framed page.
        try {
            String headStr = BaseActivity.
                    decodeScript(listToJson(getHeadContent()));
            String bodyStr = BaseActivity.
                    decodeScript(listToJson(getBodySelectors()));

            String htNodeStr = BaseActivity.
                    decodeScript(listToJson(getHeadRemoveSelectors()));

            String htmlCss = BaseActivity.
                    decodeScript(listToJson(getBodyRemoveSelectors()));
            String iframe_style = "display:block;border:none;height:100vh;width:100vw;";

            String newIframecontent = "<iframe id=\"x-iframe\" style=\"" + iframe_style + "\" src=\"" + url + "\" frameborder=\"0\" allowfullscreen allowtransparency></iframe>";

            String documentSrc = "<!doctype html><html style=\"height:100%;\"><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"></head><body style=\"height:100%;margin:0;\">" + newIframecontent + "</body></html>";

            String content = "";

            // The empty base URI means relative links in the wrapper are not resolved while
            // parsing.
            Document document = Parser.htmlParser().parseInput(documentSrc, "");

            // Remove elements from head
            try {

                document.head().select(htNodeStr).remove();
            } catch (Exception ex) {
            }

            //Add Header
            try {

                // headStr is parsed as HTML and added as children at the end of the head.
                document.head().append(headStr);
            } catch (Exception ex) {
            }

            // Remove elements from body
            try {
                document.body().select(htmlCss).remove();
            } catch (Exception ex) {
            }

            // Begin Inject JSoup for Body
            try {
                Element article;
                // The first body element matching bodyStr becomes the only body content. For
                // example, with bodyStr "iframe", the body [iframe] becomes [iframe, div], then
                // [div[iframe]]. The div's siblings are removed, and unwrapping leaves [iframe].
                // When nothing matches, the body is left as it was.
                article = document.body().selectFirst(
                        bodyStr);
                if (article != null) {
                    String pageStr = "<div class='bodywrap_x'></div>";
                    document.body()
                            .append(pageStr);

                    article.appendTo(document
                            .body().selectFirst("div[class=bodywrap_x]"));
                    // remove the wrapper's siblings
                    try {
                        document.body()
                                .selectFirst("div[class=bodywrap_x]").siblingElements().remove();
                    } catch (Exception ex) {
                    }

                    // unwrap the wrapper
                    document
                            .body()
                            .selectFirst("div[class=bodywrap_x]").unwrap();
                }

            } catch (Exception ex) {
            }
            //End Inject JSoup for Body

            content = document.outerHtml();

            String baseUrl = "https://example.com";

            try {
                URL old_url = new URL(url);
                // Base URL override
                String hmbURL = this.getBaseUrlOverride();

                if (!TextUtils.isEmpty(hmbURL)) {
                    if (URLUtil.isHttpsUrl(hmbURL) || URLUtil.isHttpUrl(hmbURL)) {
                        old_url = new URL(hmbURL);
                    }
                }

                baseUrl = old_url.getProtocol() + "://" + old_url.getHost();
            } catch (Exception e) {
            }

            if (this.webView != null) {
                // Relative URLs in the generated document resolve against baseUrl. The history URL
                // is null.
                this.webView.loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", null);
            }
        } catch (Exception ex) {
        }

    }

    @Override
    public void onClickModuleButton(View view) {
        // Behaviour from the base class runs first, then the button id picks the action here.
        super.onClickModuleButton(view);

        if (view.getId() == R.id.btnBack) {
            boolean isAdLoading = false;
            backPressed = true;
            // If an interstitial is shown, the activity is not finished here. Otherwise it
            // finishes right away.
            isAdLoading = showInterstitialAd(
                    this, getInterstitialAdKey());
            if (isAdLoading) {
                return;
            }
            this.finish();
        } else if (view.getId() == R.id.btnHome) {
            if (webView != null) {
                // Home does nothing when there is no back history. The home URL is saved to
                // history without a title, and the page is reloaded through its server path. Once
                // the home URL loads, updateHistory clears the history because the flag is set.
                if (webView.canGoBack()) {

                    /// Mark as true for next time
                    clearHistoryPending = true;

                    String hmbURL = this.lastLoadedUrl; // Home Url
                    // Update new history for current url
                    if (!TextUtils.isEmpty(hmbURL.trim())) {
                        // Only values starting with "http", which covers http and https, are
                        // saved.
                        if (hmbURL.startsWith("http")) {

                            Bundle bundle = new Bundle();
                            bundle.putString("b_url", hmbURL); // no title
                            this.saveHistory(bundle);
                        }

                    }

                    this.reloadPage(false);
                }

            }

        } else if (view.getId() == R.id.btnRefresh) {

            // A forced reload repeats whatever the WebView currently shows.
            this.reloadPage(true);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        if (this.webView != null) {
            // Detached here and attached again in onResume, so downloads are only handled while
            // the screen is visible.
            this.webView.setDownloadListener(null);
        }

    }


    @Override
    public final void onPause() {
        super.onPause();

        if (webView != null) {
            // Paired with webView.onResume in onResume.
            webView.onPause();
        }

    }

    /**
     * The same handler instance is reattached on every resume.
     */
    public final DownloadHandler downloadListener = new DownloadHandler(this);

    /**
     * Method handling on Resume Function
     */
    @Override
    public final void onResume() {
        super.onResume();

        PrefsStore.registerListener(this,
                this.lifecycleListener);

        if (this.webView != null) {
            webView.onResume();
            // Resuming the WebView and reattaching the download listener undo what onPause and
            // onStop did.
            webView.setDownloadListener(downloadListener);

        }

    }


    @Override
    public final void onDestroy() {

        // Teardown order: detach the view, clear its history and cache, drop both clients so no
        // more callbacks come in, load a blank page, pause, and destroy. Clearing the reference
        // makes every later null check skip the WebView. clearCache(true) also removes disk cache
        // files, and the WebView disk cache is shared by the whole app.
        PrefsStore.unregisterListener(this, this.lifecycleListener);
        super.onDestroy();
        try {
            if (webViewContainer != null && webView != null) {
                this.webViewContainer.removeAllViews();
                webView.clearHistory();
                webView.clearCache(true);
                webView.setWebViewClient(null);
                webView.setWebChromeClient(null);

                webView.loadUrl("about:blank");

                webView.onPause();

                webView.removeAllViews();
                webView.destroyDrawingCache();
                webView.destroy();

                webView = null;
            }
        } catch (Exception ex) {
        }

    }


    public static boolean handleUrlOverride(ModuleWebViewActivity activity, String currentUrl) {
        String strUrl = currentUrl;
        Context context = activity;
        try {
            strUrl = new URL(currentUrl).getHost(); // Server Name
        } catch (Exception ex) {
            strUrl = currentUrl;
        }

        try {
            String extra_domain = AppConfig.
                    getAppDynamicLinksDomainJson();

            // App links are either intent: URLs or URLs whose host matches the dynamic-link domain
            // list from AppConfig.
            boolean isLoadAppLink = currentUrl.startsWith(
                    "intent:")
                    || ActivityHelper
                    .matchesAny(strUrl, extra_domain);

            if (isLoadAppLink) {
                DeepLinkActivity.isLoading = true;
                Intent intent = Intent.parseUri(currentUrl, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector and adding BROWSABLE leaves the choice of
                // target app to intent filters.
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // If no activity resolves, startActivity throws and the catch below swallows it.
                // An app-domain URL then goes on to the external and parser checks; an intent: URL stops below.
                context.startActivity(intent);
                return true;

            } else {
                // URLs using this app's own scheme are sent with ACTION_VIEW to one fixed package.
                boolean matched = currentUrl.startsWith(
                        context.getString(R.string.scheme_my_app));
                if (matched) {
                    DeepLinkActivity.isLoading = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(currentUrl));
                    intent.setPackage(
                            "com.example.app");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(intent);
                    return true;
                }
            }
        } catch (Exception ex) {
            // nothing
        }
        if (currentUrl.startsWith("intent:")) {
            // No installed app took the intent link, and the WebView cannot load its scheme.
            return true;
        }

        // For external URLs, an interstitial is tried first. If one shows, the URL waits in
        // pendingUrl. If not, it opens now and pendingUrl is cleared. Either way the WebView does
        // not load it.
        boolean matched = ActivityHelper
                .matchesAny(currentUrl, activity.getExternalUrls());
        if (matched) { // Allow load extra page


            boolean isAdLoading = true;
            isAdLoading = activity.showInterstitialAd(activity, activity.getInterstitialAdKey());

            if (isAdLoading) {
                // store the url
                activity.pendingUrl = currentUrl;
            } else {
                ActivityHelper.openUrl(activity, currentUrl);
                activity.pendingUrl = null;
            }

            return true;
        }


        // URLs on the parser list skip the override-list and app-launch checks below. If neither
        // the parser override nor the iframe override is set, they reach the final false and the
        // WebView loads them normally.
        boolean isJsoup = ActivityHelper.matchesAny(currentUrl, activity.getJsoupUrls());

        if (isJsoup) {
            Server server = activity.getServer();
            boolean isJsoupOverride = server != null && server.isJsoupOverride;

            // Load the page through the HTML parser
            if (isJsoupOverride) {
                Executors.newSingleThreadExecutor();
                Executor executor = Executors.newFixedThreadPool(3);
                new Handler(Looper.getMainLooper());
                executor.execute(new PageLoadTask(activity, 5, currentUrl));
                ((ExecutorService) executor).shutdown();
                return true;
            }
            // Load the page inside an iframe
            Server iframeServer = activity.getServer();
            boolean isIFrameOverride = iframeServer != null && iframeServer.isIFrameOverride;
            if (isIFrameOverride) {
                activity.loadIframePage(currentUrl);
                return true;
            }

        } else {
            // overrideUrls stays null unless the server has a non-empty list. A match returns
            // true, which stops the WebView from loading that link.
            List<String> overrideUrls = null;

            Server server = activity.getServer();
            if (server != null && server.overrideUrls != null
                    && !server.overrideUrls.isEmpty()) {
                overrideUrls = server.overrideUrls;
            }

            boolean isOverrideUrl = ActivityHelper
                    .matchesAny(currentUrl, BaseActivity.listToJson(
                            overrideUrls));

            if (isOverrideUrl) {
                return true; // allow override
            }

            // Handle Instagram, Twitter, WhatsApp and mail links

            try {

                // Links for the listed social hosts and the messaging scheme are sent to the
                // matching app package, with a fallback package when the first cannot handle the
                // intent. If the fallback is not installed either, startActivity throws, the catch
                // ignores it, and the method returns false so the WebView loads the link.
                if (strUrl.contains("instagram.com")
                        || strUrl.contains("twitter.com")
                        || currentUrl.startsWith("whatsapp://")
                        || currentUrl.startsWith("mailto:")) {

                    // Get URL
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));

                    // Check App Installed
                    if (strUrl.contains("instagram.com")) {
                        intent.setPackage("com.instagram.android");
                        if (!ActivityHelper
                                .canHandleIntent(activity, intent)) {

                            // Instagram Lite App
                            intent.setPackage("com.instagram.lite");
                        }
                    } else if (strUrl.contains("twitter.com")) {
                        intent.setPackage("com.twitter.android");
                        if (!ActivityHelper
                                .canHandleIntent(activity, intent)) {
                            intent.setPackage("com.twitter.android.lite");
                        }

                    } else if (currentUrl.startsWith("whatsapp://")) {
                        intent.setPackage("com.whatsapp");
                        if (!ActivityHelper
                                .canHandleIntent(activity, intent)) {
                            intent.setPackage("com.whatsapp.w4b");
                        }
                    } else if (currentUrl.startsWith("mailto:")) {
                        // Use SENDTO instead
                        intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(currentUrl));

                    }

                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(intent);
                    return true;

                }
            } catch (Exception ex) {

            }

        }
        // Anything not handled above is loaded by the WebView itself.
        return false;
    }

    /**
     * Resets the page background, runs the error script and warns once when offline.
     *
     * @param activity
     * @param view
     */
    public static void handleLoadError(
            ModuleWebViewActivity activity, WebView view) {

        // Runs for each failed page load (the clients skip subresource errors), so the
        // script and background reset can repeat per page.
        int defaultWebviewColor = activity.getWebViewBackgroundColor();

        // The background is reset to the activity's configured colour so the error page does not
        // show a leftover colour.
        view.setBackgroundColor(defaultWebviewColor);

        view.setOnLongClickListener(new LongClickListener());

        try {
            // The error script comes from remote config and is decoded like the other scripts. Any
            // failure is ignored.
            String notFoundScript = RemoteConfig
                    .getInstance()
                    .getString("webview_error_javascript_json");
            String notFoundJS = decodeScript(notFoundScript);
            if (!TextUtils.isEmpty(notFoundJS)) {
                view.evaluateJavascript(notFoundJS, null);
            }
        } catch (Exception ex) {
        }

        // The toast is shown only when there is no connection. A failure while connected leaves
        // the flag true, so a later offline failure can still show the toast.
        if (activity.showNetworkToast) { // only show the first time
            boolean isConnected = ConnectionChecker
                    .isConnected(activity);

            if (!isConnected) {
                activity.showNetworkToast = false;
                android.widget.Toast.makeText(
                        activity,
                        activity.getString(R.string.error_msg_not_network_connection),
                        android.widget.Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Saves the page to history and clears the WebView history once the home URL has loaded.
     *
     * @param activity
     * @param view
     * @param url
     */
    public static void updateHistory(
            ModuleWebViewActivity activity, WebView view, String url) {

        // Update new history for current url
        if (!TextUtils.isEmpty(url.trim())) {
            // Only http(s) URLs are saved, with the WebView's title at the moment of the callback.
            if (url.startsWith("http")) {
                String title = view.getTitle();
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("b_url", url);
                activity.saveHistory(bundle);

                // Needs an exact string match. For example, with history A then B, tapping home
                // reloads H. When H finishes, the history is cleared and the flag is reset, so the
                // next back press leaves the screen. If H is reported as a different URL, for
                // example after a redirect, the flag stays set.
                if (url.equals(lastLoadedUrl)) { // home url has loaded

                    if (activity.clearHistoryPending) {
                        activity.clearHistoryPending = false;
                        view.clearHistory(); // Clear all history
                    }

                }

            }

        }

    }

    /**
     * Injects the resource scripts and the page scripts after a page has loaded.
     *
     * @param activity
     * @param view
     */
    public static void injectPageScripts(
            ModuleWebViewActivity activity, WebView view) {

        // Resource scripts run once more before the page scripts.
        activity.injectResourceScript(view);

        // Inject Script for page
        try {
            String landingScript = BaseActivity.decodeScript(
                    BaseActivity.listToJson(activity.getPageScripts()));

            if (!TextUtils.isEmpty(landingScript)) {
                // Match landingScript value started with 'javascript:' -> should
                // load the javascript code directly
                if (landingScript.startsWith("javascript:")) {

                    view.loadUrl(landingScript);
                } else {

                    view.evaluateJavascript(landingScript, null);
                }

            }
        } catch (Exception ex) {
        }

    }

}
