/*
 * Finds stream-data JSON inside HTML. extractStreamData parses the content with jsoup and takes
 * the first non-empty data among the elements that getStreamDataCssQuery selects.
 */
package widget;

import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/** Text helpers for entry and post content. */
public final class ExpandableTextViewAttrs {

    private ExpandableTextViewAttrs() {}

    /**
     * The stream-data JSON embedded in HTML content: the data of the first element matching remote
     * "stream_data_css_query" (by default the app's stream-data script) that has any. Null when the
     * content is empty or carries none.
     */
    public static String extractStreamData(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        for (Element element : Jsoup.parseBodyFragment(content).select(getStreamDataCssQuery())) {
            // data() gives a script's raw contents, not its text. Elements with none, such as a
            // script with only a src, are passed over.
            String data = element.data().trim();
            if (!data.isEmpty()) {
                return data;
            }
        }
        return null;
    }

    /** The CSS query that finds stream data in content. */
    public static String getStreamDataCssQuery() {
        String query = FirebaseRemoteConfig.getInstance().getString("stream_data_css_query");
        // An empty remote value falls back to the built-in query. The value is read on every call,
        // so the currently active one is used.
        return TextUtils.isEmpty(query) ? "script[id=__STR34M_X_D4T4__],script[src*=x_stream_data]" : query;
    }
}
