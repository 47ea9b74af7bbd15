/*
 * Runs a scraped search in a hidden WebView and turns the loaded page into database rows. A screen
 * builds the view with create, attaches a Client and calls load. When the page finishes, Client
 * calls read, and the JavaScript result goes to the screen's callback, which unquotes it and
 * passes the HTML to startWebSearch. That method picks the source again from remote config and
 * parses the HTML into list rows on the calling thread. It then hands them to a
 * SearchScrapeRunnable on a new executor, whose saveSearchResults inserts rows through the
 * container and posts the outcome back to the main thread.
 */
package fragments;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import activities.BaseActivity;

import app.auth.ActivityHelper;

import com.normebex.app.model.modules.ModuleConfig;
import com.normebex.app.model.modules.web.Source;
import com.normebex.app.model.modules.web.WebSearch;
import com.normebex.app.model.streaming.StreamData;
import com.google.gson.Gson;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import utils.RemoteConfig;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * The web search of a screen in a hidden web view (the Mub and Muv searches, the YouTube search's
 * fallback): the web view is built by {@link #create}, {@link #load} opens a source's search page for
 * the query, {@link #read} reads the loaded page's HTML back and {@link #rows} takes its list
 * elements. An instance reads the pages of the first source of a web-search JSON marked for
 * WebView search ({@link #startWebSearch}) and stores their hits in its module's search table.
 */
public final class WebViewSearch {

    /** Told on the main thread when a page was read: whether a hit was stored. */
    public interface Listener {
        void onPageRead(boolean found);
    }

    /**
     * Only the application context is kept, so the instance holds no activity reference while
     * saveSearchResults uses it on a worker thread.
     */
    public final Context context;
    /** The remote value holding the sources ("mub_web_search_json", "muv_web_search_json"). */
    public final String jsonKey;
    /** "MUB" or "MUV": the module whose address the hits link to. */
    public final String module;
    /** Stores the hits in the module's search table. */
    public final repository.AppContainer container;
    /**
     * Besides the main-thread post after saving, startWebSearch and PageHtmlCallback also call it
     * directly, with false, on their own thread.
     */
    public final Listener listener;

    public WebViewSearch(Context context, String jsonKey, String module, repository.AppContainer container, Listener listener) {
        this.context = context.getApplicationContext();
        this.jsonKey = jsonKey;
        this.module = module;
        this.container = container;
        this.listener = listener;
    }

    /** A hidden web view in the container, set up to load pages and read their HTML (no client yet). */
    public static WebView create(FrameLayout webViewContainer) {

        // The WebView is built on the application context and added by code. It is used only
        // to load pages and read their HTML.
        WebView webView = new WebView(webViewContainer.getContext().getApplicationContext());
        // The web view fills the container, which is later made invisible, so the page lays out at
        // the container's real size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        // Any earlier web view in the container is removed first, so repeated calls leave only the
        // new one.
        webViewContainer.removeAllViews();
        webViewContainer.addView(webView);

        // INVISIBLE rather than GONE, so the view keeps the container's size while staying
        // hidden.
        webViewContainer.setVisibility(View.INVISIBLE);
        // The shared CookieManager accepts cookies for the whole app, and this web view also
        // accepts third-party cookies, so pages keep their cookies across loads.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        final String userAgent = RemoteConfig.getUserAgent(webViewContainer.getContext());
        final String desktopUA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64)" +
                " AppleWebKit/537.36 (KHTML, like Gecko) Chrome/107.0.0.0 Safari/537.36";
        // A user agent from remote config takes precedence. The fixed desktop string is used
        // only when that value is empty.
        final String finalUserAgent = TextUtils.isEmpty(userAgent) ? desktopUA : userAgent;
        WebSettings webSettings = webView.getSettings();
        // JavaScript must stay on because read pulls the HTML with evaluateJavascript, which needs
        // it enabled.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUserAgentString(finalUserAgent);
        webSettings.setDisplayZoomControls(false);
        // A wide viewport honors the page's viewport width, so pages lay out as in a browser
        // rather than at the view's width.
        webSettings.setUseWideViewPort(true);
        // With multiple windows off, links that ask for a new window load in this same view.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // Images are not loaded because only the page HTML is read.
        webSettings.setSupportMultipleWindows(false); webSettings.setLoadsImagesAutomatically(false);
        // Nothing ever touches this view, so media on a page never starts playing.
        webSettings.setMediaPlaybackRequiresUserGesture(true);

        webView.setHapticFeedbackEnabled(false);
        // Long presses are consumed before the web view's own text-selection handling.
        webView.setOnLongClickListener(new LongClickBlocker(0));
        // This static switch applies to every WebView in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled(false);
        return webView;
    }

    /**
     * The first source in the web-search JSON with a search URL that is marked for WebView search;
     * null when there is none.
     */
    public static Source webViewSource(String json) {
        Source source = null;
        // The JSON is parsed on every call. A null or malformed value, or a missing sources list,
        // throws here.
        Iterator<Source> iterator = new Gson().fromJson(json, WebSearch.class).sources.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Source candidate = iterator.next();
            // The first source in JSON order with a non-empty searchUrl and
            // isSearchWithWebView wins. Reordering the config changes which source is
            // used.
            if (candidate != null && !TextUtils.isEmpty(candidate.searchUrl) && candidate.isSearchWithWebView) {
                source = candidate;
                break;
            }
        }
        return source;
    }

    /**
     * Loads the source's search page for the query into the web view, with the source's headers.
     * A failure throws.
     */
    public static void load(WebView webView, Source source, String query) {
        // An exception while stripping is swallowed, and the query keeps whatever
        // removals already happened.
        try {
            List<String> removeChars = source.removeChars;
            if (removeChars != null && !removeChars.isEmpty()) {
                Iterator<String> charIterator = removeChars.iterator();
                while (charIterator.hasNext()) {
                    String removeChar = charIterator.next();
                    if (!TextUtils.isEmpty(removeChar) && query.contains(removeChar)) {
                        // Removes every occurrence of the entry. For example, "#"
                        // turns "a#b#c" into "abc".
                        query = query.replace(removeChar, "");
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Runs after stripping, so a removeChars entry of " " removes spaces before
        // they can be replaced. With "+", "red car" becomes "red+car".
        if (source.replaceSpace != null && !TextUtils.isEmpty(source.replaceSpace)) {
            query = query.replace(" ", source.replaceSpace);
        }
        // '+' and '%' are left unencoded, so the replaced spaces survive and existing
        // percent sequences are not encoded twice. searchUrl is a format string: a
        // stray % in it makes format throw, which reports failure.
        String url = String.format(source.searchUrl, Uri.encode(query, "@=&*+-_.,:!?()/~'%"));
        // The source's "Name: value" lines become extra request headers. With none, the empty map
        // leaves loadUrl sending only its defaults.
        webView.loadUrl(url, buildHeaders(source.headers));
    }

    /**
     * For http(s) pages it reads the whole document HTML through JavaScript, and the callback
     * receives the value JSON-encoded as a quoted string. Other URLs, such as about:blank, only
     * clear history.
     */
    public static void read(WebView view, String url, ValueCallback<String> callback) {
        // A null or empty URL does nothing at all, so the callback is never called for it.
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http")) {
                // The outerHTML of the root element is the DOM as it stands after the page's
                // scripts ran, not the original source.
                String jsExtractHtml = "(function() {return " +
                        "document.getElementsByTagName('html')[0].outerHTML;})();";
                // The callback gets the result as a JSON value, so the HTML arrives quoted and
                // escaped. PageHtmlCallback.unquote undoes that.
                view.evaluateJavascript(jsExtractHtml,
                        callback);
            } else {
                view.clearHistory();
            }
        }
    }

    /** The list elements under the root of the page's HTML (links resolved against baseUrl); null: no root. */
    public static Elements rows(String html, String baseUrl, String root, String list) {
        // The jsoup HTML parser accepts malformed markup. baseUrl lets abs:href and abs:src
        // resolve relative links later. Only the first root match is searched, so list elements
        // under later matches are ignored.
        final Element htmlRootItem = Parser.htmlParser().parseInput(html, baseUrl).selectFirst(root);
        return htmlRootItem == null ? null : htmlRootItem.select(list);
    }

    // Answers requests to disallowed URLs with an empty response
    public static WebResourceResponse blocked(WebResourceRequest request) {
        // Any exception, for example from a malformed disallow JSON, is swallowed. The method then
        // returns null and the request loads normally.
        try {
            ByteArrayInputStream dummyInput = new ByteArrayInputStream("".getBytes());
            String reqUrl = request.getUrl().toString();
            int code = BaseActivity.requestCode;
            String disallowUrlsJson = RemoteConfig.getWebviewDisallowUrlsJson();
            // Disallow rules are read from remote config on every request, and an empty value
            // blocks nothing.
            if (!TextUtils.isEmpty(disallowUrlsJson)
                    && ActivityHelper.matchesUrl(reqUrl, disallowUrlsJson)) {
                // A matching URL gets an empty text/plain body instead of the real response.
                return new WebResourceResponse("text/plain", "UTF-8", dummyInput);
            }
        } catch (Exception ignored) {}
        return null;
    }

    // Parses "key: value" lines into a map, or returns null when none are found
    public static HashMap<String, String> parseHeaderMap(ArrayList<String> lines) {
        try {
            HashMap<String, String> map = new HashMap<>();
            if (lines != null && !lines.isEmpty()) {
                for (String line : lines) {
                    if (!TextUtils.isEmpty(line) && line.contains(":")) {
                        // Only the first colon splits the line, so values keep their own colons:
                        // "X-Mode: a:b" gives key "X-Mode" and value "a:b". Lines without a colon
                        // are skipped, and a later duplicate name overwrites the earlier one.
                        String[] parts = line.split(":", 2);
                        map.put(parts[0].trim(), parts[1].trim());
                    }
                }
                // When every line was skipped, the result is null rather than an empty map, and
                // buildHeaders turns that back into an empty map.
                if (!map.isEmpty()) {
                    return map;
                }
            }
        } catch (Exception ignored) {}
        return null;
    }


    /** The "Name: value" lines as request headers (none: an empty map). */
    public static HashMap<String, String> buildHeaders(ArrayList<String> lines) {
        HashMap<String, String> headers = parseHeaderMap(lines);
        return headers != null ? headers : new HashMap<>();
    }

    /**
     * Uses the first configured source that has a search URL and is marked for WebView search. The
     * method returns quietly when there is no such source; no root element or an empty list reads as no hits.
     */
    public final void startWebSearch(String query) {
        // The argument is the page HTML passed on by PageHtmlCallback, not the typed query. The
        // sources are read from remote config on every page, so a config change applies to the
        // next read. An empty or malformed value throws here, and PageHtmlCallback reports that as
        // no hit.
        String searchJsonStr = FirebaseRemoteConfig.getInstance().getString(jsonKey);
        WebSearch searchJson = new Gson().fromJson(searchJsonStr, WebSearch.class);
        // This is the same selection rule as webViewSource, applied inline with a stream.
        final Source s = searchJson
                .sources.stream()
                .filter(fx -> fx != null
                        && !TextUtils.isEmpty(fx.searchUrl)
                        && fx.isSearchWithWebView)
                .findFirst()
                .orElse(null);
        if (s == null) return;

        // Relative links resolve against the source's configured baseUrl, not the address the web
        // view actually loaded.
        final String baseUrl = s.baseUrl;
        // List with items
        final Elements elements = rows(query, baseUrl, s.root, s.list);
        // No rows is reported at once on the calling thread, without starting a worker.
        if (elements == null || elements.isEmpty()) { listener.onPageRead(false); return; }

        // Each page read gets a new single-thread executor, and scraping plus the database inserts
        // run on it.
        Executor executor = Executors.newSingleThreadExecutor();
        Executors.newFixedThreadPool(3);
        new Handler(Looper.getMainLooper());
        // Scraping and inserting run off the calling thread.
        executor.execute(new SearchScrapeRunnable(this, s, elements, 0));
    }

    /**
     * Scrapes one row per list element, using the CSS selectors configured on the source, and
     * inserts the rows into the container's search table. A failure on one element drops only that
     * element. The listener hears whether a row was inserted.
     */
    public final void saveSearchResults(Context context, Source source, Elements itemElements) {
        ModuleConfig moduleConfig = app.auth.BundleConverter.getModule(context, module);
        String trafficUrl = moduleConfig != null ? moduleConfig.url : "";
        // The source's own traffic URL is used only when it starts with "http". Otherwise the
        // module URL is kept, or "" when there is no module.
        if (!TextUtils.isEmpty(source.trafficUrl) && source.trafficUrl.startsWith("http")) {
            trafficUrl = source.trafficUrl;
        }
        // The ids are collected only to tell, at the end, whether anything was inserted.
        List<Long> insertedIds = new ArrayList<>();
        for (Element itemElement : itemElements) {
            try {
                // Fields start empty, so an item whose title or thumbnail selector matches nothing
                // is still stored with empty text. Only the link decides whether an item is kept.
                String postTitle = "";
                String postHref = "";
                String postUrl = "";
                String postThumb = "";

                if (!TextUtils.isEmpty(source.title)) {
                    // The first match with non-empty text wins. An element's own text is
                    // preferred, and its title attribute is the fallback.
                    for (Element element : itemElement.select(source.title)) {
                        if (element != null) {
                            postTitle = element.text().trim();
                            if (TextUtils.isEmpty(postTitle)) postTitle = element.attr("title").trim();
                            if (!TextUtils.isEmpty(postTitle)) break;
                        }
                    }
                }

                if (!TextUtils.isEmpty(source.url)) {
                    for (Element element : itemElement.select(source.url)) {
                        if (element != null) {
                            // If no match yields an absolute URL, both values end up holding the
                            // last match's attributes.
                            postHref = element.attr("href").trim();
                            // postHref keeps the attribute as written, while postUrl is resolved
                            // against the page. The loop stops only once an absolute URL is found.
                            postUrl = element.attr("abs:href").trim();
                            if (!TextUtils.isEmpty(postUrl)) break;
                        }
                    }
                }

                if (!TextUtils.isEmpty(source.thumb)) {
                    for (Element element : itemElement.select(source.thumb)) {
                        if (element != null) {
                            // The first match with a non-empty image address wins, checking
                            // abs:src before data-src.
                            postThumb = element.attr("abs:src").trim();
                            // data-src is the fallback when abs:src is empty. It is taken as
                            // written and is not resolved against the page.
                            if (TextUtils.isEmpty(postThumb)) postThumb = element.attr("data-src").trim();
                            if (!TextUtils.isEmpty(postThumb)) break;
                        }
                    }
                }
                // The template is parsed again for every item, so edits to title, URL and images
                // never carry over to the next item. A template with no servers throws here, and
                // that item is skipped.
                StreamData streamData = new Gson().fromJson(source.streamData, StreamData.class);
                streamData.title = postTitle;
                // Only http and https links are kept. Relative, empty or other-scheme links skip
                // the item, so nothing is inserted for it.
                boolean hasValidUrl = postUrl.startsWith("https://") || postUrl.startsWith("http://");
                if (hasValidUrl) {
                    // Only the first server gets the post link. Other servers in the template keep
                    // their configured values.
                    streamData.servers.get(0).url = postUrl;
                } else {
                    continue;
                }
                // The module tag is always "MUB" for every hit, whatever the module field holds.
                // That field only chooses the traffic URL.
                streamData.module = "MUB";
                streamData.poster = postThumb; streamData.thumb = postThumb; streamData.thumbAlt = postThumb;
                String streamDataJson = new GsonBuilder().disableHtmlEscaping().create().toJson(streamData);
                // The row's player is whatever the template names for its first server.
                String serverPlayer = streamData.servers.get(0).player;

                entities.ContentEntry postDbEntry = new entities.ContentEntry();
                // The href as written is the post id. The resolved URL is used only when href is
                // empty, which can still resolve to the page's base address.
                postDbEntry.postId = TextUtils.isEmpty(postHref) ? postUrl : postHref;
                postDbEntry.module = "MUB";
                postDbEntry.modulePlayer = serverPlayer;
                postDbEntry.title = postTitle; postDbEntry.format = "video";
                postDbEntry.poster = postThumb; postDbEntry.thumb = postThumb; postDbEntry.thumbFull = postThumb;
                postDbEntry.streamData = streamDataJson;
                // url holds the traffic address, not the post link. The link is kept in the first
                // server of streamData.
                postDbEntry.url = trafficUrl;
                postDbEntry.savedAt = System.currentTimeMillis();
                // insertEntry's return value is only counted, not checked, when deciding whether
                // the page was found.
                long returnId = container.insertEntry(postDbEntry);
                insertedIds.add(returnId);
            } catch (Exception e) {}
        }
        // An empty state appears only when every element was skipped or failed.
        new Handler(Looper.getMainLooper()).post(() -> listener.onPageRead(!insertedIds.isEmpty()));
    }

    /**
     * The client of a search screen's web view (the Mub search has its own, see
     * MubPostSearchFragment.SearchWebViewClient): a loaded page is read into the callback, and
     * requests to disallowed URLs get an empty response.
     */
    public static final class Client extends WebViewClient {
        /**
         * Receives the JSON-quoted HTML that read produces for each finished http(s) page.
         */
        public final ValueCallback<String> callback;

        public Client(ValueCallback<String> callback) {
            this.callback = callback;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every finished load. read clears history for non-http URLs and reads the
            // rest.
            read(view, url, callback);
            super.onPageFinished(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // A null from blocked falls through to the default handling, which loads the request
            // normally.
            WebResourceResponse response = blocked(request);
            return response != null ? response : super.shouldInterceptRequest(view, request);
        }
    }
}
