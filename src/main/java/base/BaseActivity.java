/*
 * Resolves, from the post bundle, the server a module web view loads, and gives the screen
 * everything derived from it, with fixed defaults when the bundle has no usable stream data.
 * getServer parses once and caches the result, and every page getter goes through it, so the first
 * call fixes the server for the screen's life. The class also places the navigation bar by style
 * and keeps a capped page history. It runs one interstitial and two banners for a given network
 * name, and onDestroy cancels scheduled attempts and releases the ads.
 */
package base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.auth.ActivityHelper;
import app.auth.AdDisplay;
import app.auth.InterstitialKeeper;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;
import app.auth.ServerPositionComparator;
import app.fragment.DispatchRunnable;
import app.ui.dialog.BaseUpdateActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.normebex.app.R;
import com.normebex.app.model.streaming.Server;
import com.normebex.app.model.streaming.StreamData;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.StartAppAd;

import fragments.WebViewSearch;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Base of the module web view: reads the post bundle ("i_bundle", or "key_bundle" after
 * recreation) and the server of its stream data that plays as "WEB_FS", and gives the screen
 * its page URL, user agent, headers, scripts and selectors from that server. Also holds the
 * screen's navigation bar, its interstitial (one network, named by the caller's remote value)
 * and its top and bottom banners, and the pages it visited.
 */
public abstract class BaseActivity extends BaseUpdateActivity {

    /** The request code of screens started for a result from a web screen. */
    public static int requestCode = 1000;

    /** History entries kept at most. */
    public static final int MAX_HISTORY = 50;

    /** The post bundle the screen shows. */
    public Bundle postBundle;

    /** True when the screen was opened from outside the app (a link or a notification): back goes to the main screen. */
    public boolean launchedExternally;

    /** The pages visited, newest last: Bundle{"title", "b_url"}. */
    public final ArrayList<Bundle> history = new ArrayList<>();

    /** The parsed server; null when the bundle has none. */
    public Server server;
    /**
     * Set on the first getServer call so the bundle is parsed only once; server alone cannot show
     * this, because null is also a valid result.
     */
    public boolean serverRead;

    /**
     * The moduleNavigation view, found in onCreate; null when the layout lacks it, and every
     * navigation method allows for that.
     */
    public View navigationBar;

    /**
     * A loaded AdMob interstitial waiting to be shown; showInterstitialAd takes it and sets this
     * back to null, so each loaded ad is shown at most once.
     */
    public InterstitialAd admobInterstitial;
    /**
     * Replaced on each load after the previous one is destroyed, and destroyed again in onDestroy.
     */
    public com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Created on the first StartApp load and reused for later loads.
     */
    public StartAppAd startAppInterstitial;
    /**
     * True while a delayed attempt is pending, so scheduleInterstitialAd posts at most one at a
     * time; handleResult clears it.
     */
    public boolean interstitialScheduled;
    /**
     * Main-thread handler for the delayed interstitial attempt; onDestroy removes everything
     * posted on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * One view per network and position, kept so destroyBanners can release and clear them.
     */
    public com.google.android.gms.ads.AdView admobTopBanner;
    public com.google.android.gms.ads.AdView admobBottomBanner;
    public com.facebook.ads.AdView facebookTopBanner;
    public com.facebook.ads.AdView facebookBottomBanner;
    public Banner startAppTopBanner;
    public Banner startAppBottomBanner;
    public IronSourceBannerLayout ironSourceTopBanner;
    public IronSourceBannerLayout ironSourceBottomBanner;

    /** The layout of the screen; it holds the views the subclass looks up. */
    public abstract int getLayoutResource();

    /** The concrete screen class. */
    public abstract Class<?> getActivityClass();

    @Override
    public Class<?> getHomeActivityClass() {
        return getActivityClass();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityHelper.applyTheme(this, true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A saved state wins over the intent, so a recreated screen keeps the bundle it stored in
        // onSaveInstanceState.
        Bundle bundle = savedInstanceState != null ? savedInstanceState.getBundle("key_bundle") : null;
        if (bundle == null && intent != null) {
            bundle = intent.getBundleExtra("i_bundle");
        }
        // An empty bundle is used when neither source gives one, so every getter below falls back
        // to its default.
        postBundle = bundle != null ? bundle : new Bundle();
        // The flag follows the same source as the bundle: the saved state on recreation, otherwise
        // the intent extra, and false when absent.
        launchedExternally = savedInstanceState != null ? savedInstanceState.getBoolean("is_go_home")
                : intent != null && intent.getBooleanExtra("is_go_home", false);
        // The subclass layout must be set before moduleNavigation is looked up on the next line.
        setContentView(getLayoutResource());
        navigationBar = findViewById(R.id.moduleNavigation);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the keys onCreate reads first, so recreation restores the same post and the
        // same back behaviour.
        outState.putBundle("key_bundle", postBundle);
        outState.putBoolean("is_go_home", launchedExternally);
    }

    @Override
    public void onDestroy() {
        // Removing all callbacks drops a scheduled interstitial attempt, so handleResult never
        // runs on a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }
        // Banners are released before super.onDestroy, while their containers can still be found
        // with findViewById.
        destroyBanners();
        super.onDestroy();
    }

    // ---------------------------------------------------------------- navigation

    /** The navigation style: the server bundle's "wv_navigation", else remote "module_webview_navigation", else "header". */
    public String getNavigationType() {
        // For example, a wv_navigation of "Footer" gives "footer"; an empty bundle value together
        // with an empty remote value gives "header".
        String type = postBundle == null ? null : postBundle.getString("wv_navigation");
        if (TextUtils.isEmpty(type)) {
            type = FirebaseRemoteConfig.getInstance().getString("module_webview_navigation");
        }
        // Lower-casing makes the value case-insensitive, which the checks below rely on, because
        // they compare exact lower-case words.
        return TextUtils.isEmpty(type) ? "header" : type.toLowerCase(Locale.ROOT);
    }

    /**
     * Each of these checks reads the bundle and the remote config again on every call; the style
     * is not cached.
     */
    public boolean isHeaderNavigation() {
        return "header".equals(getNavigationType());
    }

    public boolean isFooterNavigation() {
        return "footer".equals(getNavigationType());
    }

    public boolean isFloatingNavigation() {
        return "floating".equals(getNavigationType());
    }

    public boolean isDrawerNavigation() {
        return "drawer".equals(getNavigationType());
    }

    /** Places the navigation bar (btnBack, btnHome, btnRefresh) in the screen's frame. */
    public void placeNavigation(int gravity, boolean floating) {
        if (navigationBar == null) return;
        navigationBar.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = navigationBar.getLayoutParams();
        // Gravity and width change only when the bar sits in a FrameLayout; any other parent keeps
        // its layout, but visibility and alpha still apply.
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
            frameParams.gravity = gravity;
            // A floating bar wraps its buttons instead of spanning the full width.
            frameParams.width = floating ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
            navigationBar.setLayoutParams(frameParams);
        }
        // Docked styles reset alpha to 1, which undoes an earlier floating placement.
        navigationBar.setAlpha(floating ? 0.85f : 1f);
    }

    public void setupHeaderNavigation() {
        placeNavigation(Gravity.TOP, false);
    }

    public void setupFooterNavigation() {
        placeNavigation(Gravity.BOTTOM, false);
    }

    public void setupFloatingNavigation() {
        // Floating puts the bar in the bottom corner on the end side, which is the right side in
        // left-to-right layouts.
        placeNavigation(Gravity.BOTTOM | Gravity.END, true);
    }

    /** The drawer style keeps the page full screen: the bar stays hidden. */
    public void setupDrawerNavigation() {
        if (navigationBar != null) navigationBar.setVisibility(View.GONE);
    }

    /** Click of a navigation button (android:onClick in the layout); the screen acts on the button. */
    public void onClickModuleButton(View view) {
    }

    /** Leaves for the app's main screen, as when the screen came from outside the app. */
    public void openMainScreen(Activity activity) {
        // openStartActivity is inherited; the given activity is passed on unchanged.
        openStartActivity(activity);
    }

    // ---------------------------------------------------------------- the server of the post

    /** The bundle's server that plays as "WEB_FS" (lowest position first), else its first server. */
    public Server getServer() {
        // Only the first call parses; later calls return the stored result, null included.
        if (serverRead) return server;
        serverRead = true;
        // stream_data holds the stream as JSON text, which Gson maps onto StreamData.
        String json = postBundle == null ? null : postBundle.getString("stream_data");
        // No JSON means no server, and because serverRead is already set, this result is final.
        if (TextUtils.isEmpty(json)) return null;
        try {
            StreamData data = new Gson().fromJson(json, StreamData.class);
            if (data == null || data.servers == null || data.servers.isEmpty()) return null;
            List<Server> servers = new ArrayList<>();
            // Null entries are dropped so that the sort and the player check cannot fail on them.
            for (Server s : data.servers) {
                if (s != null) servers.add(s);
            }
            // Sorting by position first means that with two WEB_FS servers at positions 3 and 1,
            // the one at position 1 is chosen.
            Collections.sort(servers, new ServerPositionComparator());
            for (Server s : servers) {
                // The player name is matched ignoring case, so "web_fs" counts too.
                if ("WEB_FS".equalsIgnoreCase(s.player)) {
                    server = s;
                    return server;
                }
            }
            // Without a WEB_FS server the lowest-position server is used; a list whose entries
            // were all null ends up empty and gives null.
            server = servers.isEmpty() ? null : servers.get(0);
        } catch (Exception e) {
            // Any parse failure gives no server, and there is no retry because serverRead is
            // already true.
            server = null;
        }
        return server;
    }

    /** The server's URL, else the post's "b_url", else a blank page. */
    public String getPageUrl() {
        Server s = getServer();
        // An empty server URL falls through to the post's own URL.
        if (s != null && !TextUtils.isEmpty(s.url)) return s.url;
        String url = postBundle == null ? null : postBundle.getString("b_url");
        // about:blank loads an empty page, so the caller always gets a URL it can load.
        return TextUtils.isEmpty(url) ? "about:blank" : url;
    }

    /**
     * The user agent parts are returned as stored; each is null when there is no server or the
     * field is unset.
     */
    public String getUserAgent() {
        Server s = getServer();
        return s == null ? null : s.userAgent;
    }

    public String getUserAgentPrefix() {
        Server s = getServer();
        return s == null ? null : s.uaPrefix;
    }

    public String getUserAgentSuffix() {
        Server s = getServer();
        return s == null ? null : s.uaSuffix;
    }

    /** The server's extra headers ("Name: value" each). */
    public HashMap<String, String> getRequestHeaders() {
        Server s = getServer();
        // The header list is copied before it is passed to buildHeaders; with no server or no
        // headers the result is an empty map.
        return s == null || s.wvHeaders == null ? new HashMap<>() : WebViewSearch.buildHeaders(new ArrayList<>(s.wvHeaders));
    }

    /**
     * Never returns null, so callers can loop without checks; a non-null list is returned as it
     * is, not copied.
     */
    private static List<String> orEmpty(List<String> list) {
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Each list getter gives an empty list when there is no server or the field is unset, so the
     * caller never has to check for null.
     */
    public List<String> getResourceScripts() {
        Server s = getServer();
        return s == null ? new ArrayList<>() : orEmpty(s.wvJs);
    }

    public List<String> getPageScripts() {
        Server s = getServer();
        return s == null ? new ArrayList<>() : orEmpty(s.wvJsOnPf);
    }

    public List<String> getHeadContent() {
        Server s = getServer();
        return s == null ? new ArrayList<>() : orEmpty(s.wvHeaderHtml);
    }

    public List<String> getBodySelectors() {
        Server s = getServer();
        return s == null ? new ArrayList<>() : orEmpty(s.wvCssQuery);
    }

    public List<String> getHeadRemoveSelectors() {
        Server s = getServer();
        return s == null ? new ArrayList<>() : orEmpty(s.wvHCssRemove);
    }

    public List<String> getBodyRemoveSelectors() {
        Server s = getServer();
        return s == null ? new ArrayList<>() : orEmpty(s.wvCssRemove);
    }

    /**
     * Null when there is no server or the server sets no base URL.
     */
    public String getBaseUrlOverride() {
        Server s = getServer();
        return s == null ? null : s.baseUrl;
    }

    /** JSON array of the URL parts that open in the browser. */
    public String getExternalUrls() {
        Server s = getServer();
        // For example, parts a and b give ["a","b"]; no server gives "[]".
        return listToJson(s == null ? null : s.externalBrowserUrls);
    }

    /** JSON array of the URL parts loaded through the HTML parser or an iframe. */
    public String getJsoupUrls() {
        Server s = getServer();
        return listToJson(s == null ? null : s.jsoupUrls);
    }

    /** The page background after a load error: the server's error colour, else its colour, else white. */
    public int getWebViewBackgroundColor() {
        // The error colour is tried first; a string that does not parse is skipped, so a bad error
        // colour falls back to the plain colour, and two bad ones give white.
        Server s = getServer();
        if (s != null) {
            // For example, a wvBgColorError of "#zz" fails to parse, and a wvBgColor of "#000000"
            // then gives black.
            for (String color : new String[]{s.wvBgColorError, s.wvBgColor}) {
                if (!TextUtils.isEmpty(color)) {
                    try {
                        return Color.parseColor(color);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return Color.WHITE;
    }

    /**
     * Answers requests whose URL contains a part of the server's "disallow_urls" or of remote
     * "webview_disallow_urls_json" with an empty body; null lets the WebView load them.
     */
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        try {
            String url = request.getUrl().toString();
            Server s = getServer();
            // The server's own list is checked first; the remote list is parsed only when the
            // server's list did not match.
            boolean blocked = s != null && containsAny(url, s.disallowUrls);
            if (!blocked) {
                blocked = containsAny(url, jsonToList(RemoteConfig.getWebviewDisallowUrlsJson()));
            }
            if (blocked) {
                // An empty text body answers the request with nothing, so that URL adds no content
                // to the page.
                return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /** Adds a visited page (Bundle{"title", "b_url"}); the same URL twice in a row is kept once. */
    public void saveHistory(Bundle bundle) {
        if (bundle == null) return;
        String url = bundle.getString("b_url");
        if (TextUtils.isEmpty(url)) return;
        // Only the newest entry is compared: the new bundle replaces it, which updates the title,
        // while an older entry with the same URL stays.
        if (!history.isEmpty() && url.equals(history.get(history.size() - 1).getString("b_url"))) {
            history.set(history.size() - 1, bundle);
            return;
        }
        // Beyond MAX_HISTORY the oldest entries are removed first, so the 51st page pushes out the
        // first one.
        history.add(bundle);
        while (history.size() > MAX_HISTORY) history.remove(0);
    }

    // ---------------------------------------------------------------- scripts and lists

    /** A list as a JSON array ("[]" for null). */
    public static String listToJson(List list) {
        // Null becomes an empty list, so the result is "[]" and never "null".
        return new Gson().toJson(list == null ? new ArrayList<>() : list);
    }

    /** The strings of a JSON array, or of the "items" array of a JSON object; empty when neither. */
    public static List<String> jsonToList(String json) {
        List<String> out = new ArrayList<>();
        // Null or empty input gives an empty list without parsing.
        if (TextUtils.isEmpty(json)) return out;
        // Malformed JSON throws inside the parser, is caught below, and gives an empty list.
        try {
            JsonElement root = JsonParser.parseString(json);
            JsonArray array = null;
            if (root.isJsonArray()) {
                array = root.getAsJsonArray();
            } else if (root.isJsonObject()) {
                JsonObject object = root.getAsJsonObject();
                // An object without an items array gives an empty list, and so does a root that is
                // a single value.
                if (object.has("items") && object.get("items").isJsonArray()) array = object.getAsJsonArray("items");
            }
            if (array != null) {
                for (JsonElement element : array) {
                    // Only primitives are kept, each read as a string: ["a", 2, {}] gives "a" and
                    // "2", while nested arrays, objects and JSON nulls are skipped.
                    if (element != null && element.isJsonPrimitive()) out.add(element.getAsString());
                }
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    /**
     * The script (or selector) a stored list stands for: the entries of a JSON array (or of an
     * {"items": [...]} object) joined by new lines, each "base64:"-prefixed entry decoded. A value
     * that is not JSON is returned as it is; null gives "".
     */
    public static String decodeScript(String value) {
        if (TextUtils.isEmpty(value)) return "";
        String trimmed = value.trim();
        // Only text that starts with [ or { is read as JSON; anything else is one entry, so a lone
        // base64-prefixed value is still decoded.
        if (!(trimmed.startsWith("[") || trimmed.startsWith("{"))) return decodeEntry(trimmed);
        // A value that starts like JSON but fails to parse gives an empty list here, and so an
        // empty result.
        List<String> entries = jsonToList(trimmed);
        StringBuilder builder = new StringBuilder();
        for (String entry : entries) {
            String decoded = decodeEntry(entry);
            // Entries that are empty or fail to decode are skipped, so no blank lines appear:
            // ["a", "", "b"] gives "a", a new line, then "b".
            if (TextUtils.isEmpty(decoded)) continue;
            if (builder.length() > 0) builder.append('\n');
            builder.append(decoded);
        }
        return builder.toString();
    }

    private static String decodeEntry(String entry) {
        if (entry == null) return "";
        if (entry.startsWith("base64:")) {
            try {
                // 7 is the length of the "base64:" prefix; the rest is decoded with the default
                // Base64 flags and read as UTF-8.
                return new String(Base64.decode(entry.substring(7), Base64.DEFAULT), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // Invalid Base64 turns the entry into an empty string, which decodeScript then
                // drops.
                return "";
            }
        }
        return entry;
    }

    public static boolean containsAny(String url, List<String> parts) {
        if (url == null || parts == null) return false;
        for (String part : parts) {
            // A plain substring test: the part "ads" matches any URL that contains it anywhere,
            // and empty parts are ignored because every string contains "".
            if (!TextUtils.isEmpty(part) && url.contains(part)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- ads

    /** Whether a remote ad value names a network ("admob", "facebook", "startIO", "ironSource"). */
    public static boolean isAdConfigEnabled(String value) {
        if (TextUtils.isEmpty(value)) return false;
        // Matching is exact and case-sensitive, so "AdMob" or "startio" count as no network.
        switch (value) {
            case "admob":
            case "facebook":
            case "startIO":
            case "ironSource":
                return true;
            default:
                return false;
        }
    }

    public boolean adsDisabled() {
        // Read on every call, so a change in the store takes effect at the next load, show or
        // banner.
        return PrefsStore.isAdsDisabled(this);
    }

    /** Loads an interstitial of the network; nothing for premium users or an unknown network. */
    public void loadInterstitialAd(String network) {
        // These are the same checks showInterstitialAd makes, so a disabled or unknown network
        // loads nothing.
        if (adsDisabled() || !isAdConfigEnabled(network)) return;
        switch (network) {
            case "admob":
                InterstitialAd.load(this, RemoteConfig.getDefaultAdmobInterstitialId(), new AdRequest.Builder().build(),
                        new InterstitialKeeper(this, ad -> admobInterstitial = ad));
                break;
            case "facebook":
                // The earlier ad is destroyed before it is replaced, so only one is held at a
                // time.
                if (facebookInterstitial != null) facebookInterstitial.destroy();
                facebookInterstitial = new com.facebook.ads.InterstitialAd(this, RemoteConfig.getDefaultFacebookInterstitialId());
                AdDisplay.loadFacebookInterstitial(this, facebookInterstitial);
                break;
            case "startIO":
                if (startAppInterstitial == null) startAppInterstitial = new StartAppAd(this);
                AdDisplay.loadStartAppInterstitial(this, startAppInterstitial);
                break;
            case "ironSource":
                AdDisplay.loadIronSourceInterstitial(this);
                break;
        }
    }

    /**
     * Shows the network's interstitial if one is ready; true when it was shown (the screen then
     * waits for "on_interstitial_ad_closed"). Premium users get none.
     */
    public boolean showInterstitialAd(Activity activity, String network) {
        if (adsDisabled() || !isAdConfigEnabled(network)) return false;
        switch (network) {
            case "admob":
                if (admobInterstitial != null) {
                    InterstitialAd ad = admobInterstitial;
                    // Cleared before showing so the same ad is never shown twice; a new one has to
                    // be loaded.
                    admobInterstitial = null;
                    // These callbacks write the open, close and failure signals that
                    // ActivityEventListener turns into pausing, resuming and going on.
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            PrefsStore.notifyInterstitialAdOpened(activity);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            PrefsStore.notifyInterstitialAdClosed(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError error) {
                            PrefsStore.notifyInterstitialAdFailed(activity);
                        }
                    });
                    ad.show(activity);
                    return true;
                }
                return false;
            case "facebook":
                // Evaluation stops early: show is tried only on a loaded ad, and the result is
                // whatever show returns.
                return facebookInterstitial != null && facebookInterstitial.isAdLoaded() && facebookInterstitial.show();
            case "startIO":
                return startAppInterstitial != null && AdDisplay.showStartAppInterstitial(activity, startAppInterstitial);
            case "ironSource":
                if (IronSource.isInterstitialReady()) {
                    String placement = RemoteConfig.getDefaultIronSourceInterstitialId();
                    // An empty placement name calls the show method that takes no placement.
                    if (TextUtils.isEmpty(placement)) {
                        IronSource.showInterstitial();
                    } else {
                        IronSource.showInterstitial(placement);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Tries the interstitial once more after the remote interval ("interval_show_interstitial_ads");
     * the attempt arrives through handleResult.
     */
    public void scheduleInterstitialAd(Activity activity, String network) {
        // Calls made while an attempt is pending, or for a disabled or unknown network, are
        // ignored.
        if (interstitialScheduled || adsDisabled() || !isAdConfigEnabled(network)) return;
        interstitialScheduled = true;
        // The delay comes from RemoteConfig.getInterstitialInterval and is given to postDelayed in
        // milliseconds.
        handler.postDelayed(new DispatchRunnable(this, 4, network), RemoteConfig.getInterstitialInterval());
    }

    /** The scheduled interstitial attempt: shows the ad if it is ready by now. */
    public void handleResult(String network) {
        // Cleared first so a new attempt can be scheduled; if no ad is ready now, this attempt
        // simply ends without a retry.
        interstitialScheduled = false;
        showInterstitialAd(this, network);
    }

    /** The network of the top banner: remote "default_banner_ads_module_webview_top". */
    public String getTopBannerKey() {
        return FirebaseRemoteConfig.getInstance().getString("default_banner_ads_module_webview_top");
    }

    /** The network of the bottom banner: remote "default_banner_ads_module_webview". */
    public String getBottomBannerKey() {
        return FirebaseRemoteConfig.getInstance().getString("default_banner_ads_module_webview");
    }

    public void showTopBanner(String network, boolean enabled) {
        showBanner(network, enabled, false);
    }

    public void showBottomBanner(String network, boolean enabled) {
        showBanner(network, enabled, true);
    }

    /** A banner of the network in bannerLayoutTop or bannerLayoutBottom; the container stays hidden otherwise. */
    public void showBanner(String network, boolean enabled, boolean bottom) {
        RelativeLayout container = findViewById(bottom ? R.id.bannerLayoutBottom : R.id.bannerLayoutTop);
        // Any of these conditions hides the container and creates no banner view.
        if (!enabled || adsDisabled() || !isAdConfigEnabled(network)) {
            if (container != null) container.setVisibility(View.GONE);
            return;
        }
        // Tablets get the taller sizes: 90 instead of 50 high for Facebook, and LARGE instead of
        // BANNER for IronSource.
        boolean large = ActivityHelper.isTablet(this);
        switch (network) {
            case "admob": {
                com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
                // Kept per position, so a second call for the same position overwrites the
                // reference.
                if (bottom) admobBottomBanner = adView; else admobTopBanner = adView;
                AdDisplay.showAdmobBanner(this, adView, RemoteConfig.getDefaultAdmobBannerId(), bottom);
                break;
            }
            case "facebook": {
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, RemoteConfig.getDefaultFacebookBannerId(),
                        large ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                if (bottom) facebookBottomBanner = adView; else facebookTopBanner = adView;
                AdDisplay.showFacebookBanner(this, adView, bottom);
                break;
            }
            case "startIO": {
                Banner banner = new Banner(this);
                if (bottom) startAppBottomBanner = banner; else startAppTopBanner = banner;
                AdDisplay.showStartAppBanner(this, banner, bottom);
                break;
            }
            case "ironSource": {
                IronSourceBannerLayout banner = IronSource.createBanner(this, large ? ISBannerSize.LARGE : ISBannerSize.BANNER);
                if (bottom) ironSourceBottomBanner = banner; else ironSourceTopBanner = banner;
                AdDisplay.showIronSourceBanner(this, banner, RemoteConfig.getDefaultIronSourceBannerId(), bottom);
                break;
            }
        }
    }

    /** Destroys both banners and hides their containers. */
    public void destroyBanners() {
        // Each network's view is released through its own call; StartApp banners have no call here
        // and go with the container's views below.
        if (admobTopBanner != null) admobTopBanner.destroy();
        if (admobBottomBanner != null) admobBottomBanner.destroy();
        if (facebookTopBanner != null) facebookTopBanner.destroy();
        if (facebookBottomBanner != null) facebookBottomBanner.destroy();
        if (ironSourceTopBanner != null) IronSource.destroyBanner(ironSourceTopBanner);
        if (ironSourceBottomBanner != null) IronSource.destroyBanner(ironSourceBottomBanner);
        admobTopBanner = admobBottomBanner = null;
        facebookTopBanner = facebookBottomBanner = null;
        startAppTopBanner = startAppBottomBanner = null;
        ironSourceTopBanner = ironSourceBottomBanner = null;
        // Both containers are emptied and hidden, whether or not a banner was in them.
        for (int id : new int[]{R.id.bannerLayoutTop, R.id.bannerLayoutBottom}) {
            View container = findViewById(id);
            // The instanceof test also skips a missing container, because findViewById returns
            // null then.
            if (container instanceof ViewGroup) {
                ((ViewGroup) container).removeAllViews();
                container.setVisibility(View.GONE);
            }
        }
    }
}
