/*
 * Routes WorkInfo lists for the web search by kind. Kind 3 is delegated whole, kind 6 is handled
 * here using only the first WorkInfo of the list, and other kinds are ignored.
 */
package observers;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import android.text.TextUtils;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.model.modules.web.Source;

import java.util.List;

import app.muv.ui.PostSearchFragment;
import fragments.MubPostSearchFragment;
import fragments.WebViewSearch;

/**
 * Observer chosen by {@code kind}. Kind 3: the Mub search follows the web-search work (see
 * MubPostSearchFragment.onWebSearchWork). Kind 6: the Muv search's, which shows its web loading
 * view while the work runs, then lists the hits and loads the search page of the source marked
 * for WebView search; a failure calls onSearchFailed.
 */
public final class WebSearchWorkObserver implements Observer<List<WorkInfo>> {
    public final Object target;
    public final int kind;

    public WebSearchWorkObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(List<WorkInfo> result) {
        switch (kind) {
            case 3:
                ((MubPostSearchFragment) target).onWebSearchWork(result);
                break;
            case 6:
                PostSearchFragment postSearchFragment = (PostSearchFragment) this.target;
                List list4 = (List) result;
                // No work exists under the observed name yet, so there is nothing to show.
                if (list4 == null || list4.isEmpty()) {
                    return;
                }
                // An earlier search's finished work, seen by a new screen before its first search.
                if (TextUtils.isEmpty(postSearchFragment.query)) return;
                // Only the first WorkInfo counts; when several runs are listed, the others are
                // ignored.
                WorkInfo searchStatus = (WorkInfo) list4.get(0);
                boolean searchFinished = searchStatus.getState().isFinished();
                // Read on every update, whether or not the work has finished; the flag defaults to
                // false when the output lacks the key.
                postSearchFragment.hasFailed = searchStatus.getOutputData().getBoolean("is_has_failed", false);
                if (!searchFinished) {
                    View view7 = postSearchFragment.webLoadingView;
                    if (view7 != null) {
                        // 0 is View.VISIBLE; a missing loading view still returns here, so an
                        // unfinished run never reaches the result code.
                        view7.setVisibility(0);
                        return;
                    }
                    return;
                }
                // The web search stored its hits.
                postSearchFragment.reloadResults();
                // A finished web job loads the search page into the WebView. Any exception from
                // here on, including a JSON parse failure, ends in onSearchFailed.
                String query = postSearchFragment.query;
                // Finished covers succeeded, failed and cancelled alike, so all three reload the
                // hits and try the WebView load with the query read just before.
                try {
                    String json = FirebaseRemoteConfig.getInstance().getString("muv_web_search_json");
                    Source source = WebViewSearch.webViewSource(json);
                    // A null source from the remote JSON is treated as a failure, the same as an
                    // exception.
                    if (source == null) {
                        postSearchFragment.onSearchFailed();
                        return;
                    }
                    WebViewSearch.load(postSearchFragment.webView, source, query);
                    return;
                } catch (Exception ignored) {
                    postSearchFragment.onSearchFailed();
                    return;
                }
            default:
                break;
        }
    }
}
