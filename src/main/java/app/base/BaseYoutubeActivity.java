/*
 * Turns the post's YouTube link into a video id, wraps the id in a full-screen autoplaying iframe
 * page and loads that page into the WebView.
 */
package app.base;

import android.net.Uri;
import android.text.TextUtils;

import com.normebex.app.model.streaming.Server;

import java.util.List;

/** The YouTube web player of a module post whose server is "YT": the YouTube iframe of its video. */
public abstract class BaseYoutubeActivity extends WebPlayerBase {

    public String videoId;

    /**
     * The video id of a YouTube URL (watch?v=, youtu.be/, /embed/, /shorts/) or of a bare id; for a
     * channel's live stream (/embed/live_stream?channel=ID) "live_stream?channel=ID".
     */
    public static String videoIdOf(String url) {
        if (TextUtils.isEmpty(url)) return null;
        // Text with no slash and no question mark is taken as a bare id, so "abc123" comes back
        // unchanged.
        if (!url.contains("/") && !url.contains("?")) return url;
        Uri uri = Uri.parse(url);
        String v = uri.getQueryParameter("v");
        if (!TextUtils.isEmpty(v)) return v;
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) return null;
        String channel = uri.getQueryParameter("channel");
        if (!TextUtils.isEmpty(channel) && segments.contains("live_stream")) return "live_stream?channel=" + channel;
        String host = uri.getHost() == null ? "" : uri.getHost();
        if (host.endsWith("youtu.be")) return segments.get(0);
        // The loop stops one segment short of the end so that a marker always has a segment after
        // it: /embed/abc gives "abc", and a path ending in "embed" gives null.
        for (int i = 0; i < segments.size() - 1; i++) {
            String s = segments.get(i);
            if (s.equals("embed") || s.equals("shorts") || s.equals("v") || s.equals("live")) return segments.get(i + 1);
        }
        return null;
    }

    /** The iframe page of a video, autoplaying inline. */
    public static String buildIframeHtml(String id) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>html,body{margin:0;padding:0;background:#000;height:100%}"
                + "iframe{position:absolute;top:0;left:0;width:100%;height:100%;border:0}</style></head><body>"
                + "<div><iframe src=\"https://www.youtube.com/embed/" + Uri.encode(id, "?=")
                + (id.contains("?") ? "&" : "?") + "autoplay=1&playsinline=1&rel=0\" allow=\"autoplay; encrypted-media; fullscreen\" allowfullscreen></iframe></div>"
                + "</body></html>";
    }

    @Override
    public void loadPage() {
        List<Server> servers = serversFor("YT");
        // The first "YT" server's URL wins, and the post's "b_url" is the fallback.
        String url = !servers.isEmpty() ? servers.get(0).url : contentBundle == null ? null : contentBundle.getString("b_url");
        videoId = videoIdOf(url);
        if (webView == null || TextUtils.isEmpty(videoId)) {
            hideProgress();
            return;
        }
        webView.loadDataWithBaseURL("https://www.youtube.com/", buildIframeHtml(videoId), "text/html", "utf-8", null);
    }
}
