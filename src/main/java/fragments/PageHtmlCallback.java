package fragments;

import android.util.JsonReader;
import android.webkit.ValueCallback;

import java.io.StringReader;

/**
 * Receives the page HTML from the hidden WebView (a JSON string, as evaluateJavascript returns
 * it), unquotes it and hands it to the fragment's web search.
 */
public final class PageHtmlCallback implements ValueCallback<String> {
    public final MubPostSearchFragment fragment;
    public final int kind;

    public PageHtmlCallback(MubPostSearchFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    public static String unquote(String json) {
        if (json == null || json.equals("null")) return null;
        try (JsonReader reader = new JsonReader(new StringReader(json))) {
            reader.setLenient(true);
            return reader.nextString();
        } catch (Exception e) {
            return json;
        }
    }

    @Override
    public void onReceiveValue(String value) {
        String html = unquote(value);
        if (html == null || !fragment.isAdded()) return;
        try {
            fragment.startWebSearch(html);
        } catch (Exception e) {
            fragment.showEmptyState();
        }
    }
}
