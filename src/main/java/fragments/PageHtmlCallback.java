/*
 * Links a hidden WebView's HTML read to the matching search. target is cast according to kind, so
 * a kind that does not fit the target's class throws ClassCastException. Every kind other than 0
 * and 2 is handled as the Muv search.
 */
package fragments;

import android.util.JsonReader;
import android.webkit.ValueCallback;

import androidx.fragment.app.Fragment;

import java.io.StringReader;

import app.muv.ui.PostSearchFragment;

/**
 * Receives the page HTML from a search screen's hidden WebView (a JSON string, as
 * evaluateJavascript returns it), unquotes it and hands it to the screen's web search, chosen by
 * {@code kind}: 0 the Mub search, 1 the Muv search, 2 the YouTube search.
 */
public final class PageHtmlCallback implements ValueCallback<String> {
    public final Object target;
    public final int kind;

    public PageHtmlCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public static String unquote(String json) {
        // evaluateJavascript returns the text null when the script gives no value, and that is
        // treated like a Java null.
        if (json == null || json.equals("null")) return null;
        try (JsonReader reader = new JsonReader(new StringReader(json))) {
            // Lenient mode accepts a bare top-level string. If reading still fails, the raw value
            // is passed on unchanged.
            reader.setLenient(true);
            return reader.nextString();
        } catch (Exception e) {
            return json;
        }
    }

    @Override
    public void onReceiveValue(String value) {
        String html = unquote(value);
        // The YouTube branch receives the HTML even when it is null, and it runs before the
        // isAdded check below.
        if (kind == 2) {
            ((YoutubeSearchFragment) target).readWebResults(html);
            return;
        }
        WebViewSearch search = kind == 0 ? ((MubPostSearchFragment) target).webSearch : ((PostSearchFragment) target).webSearch;
        if (html == null || !((Fragment) target).isAdded()) return;
        try {
            search.startWebSearch(html);
        } catch (Exception e) {
            // An exception from the search, such as a bad remote config, is reported to the
            // listener as a page with no hit.
            search.listener.onPageRead(false);
        }
    }
}
