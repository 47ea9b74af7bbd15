/*
 * Picks a page URL from the post's servers and loads it in the WebView, and hides the progress
 * view when there is nothing to load.
 */
package app.base;

import android.text.TextUtils;

import com.normebex.app.model.streaming.Server;

import java.util.List;

/** The web player of a module post whose server plays in a WebView ("WEB"): loads that server's page. */
public abstract class BaseWebActivity extends WebPlayerBase {

    /** The page the post's first "WEB" server names (by position), else its first server's. */
    public String getPageUrl() {
        List<Server> servers = serversFor("WEB");
        // With no "WEB" server the wider list of kinds is tried, and the result is null when that
        // finds none too.
        if (servers.isEmpty()) servers = serversFor("WEB", "WEB_FS", "");
        return servers.isEmpty() ? null : servers.get(0).url;
    }

    @Override
    public void loadPage() {
        String url = getPageUrl();
        if (webView == null || TextUtils.isEmpty(url)) {
            hideProgress();
            return;
        }
        showProgress();
        webView.loadUrl(url);
    }
}
