package app.ui.dialog;

import app.auth.ActivityHelper;

import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.normebex.app.ui.activities.MyWebViewActivity;

/**
 * A {@link DownloadListener} implementation for {@link MyWebViewActivity}.
 * 
 * <p>This listener intercepts file download requests initiated from a WebView.
 * If an interstitial ad should be shown first, the URL is kept and the ad is
 * shown; otherwise the URL is opened immediately.</p>
 */
public final class WebDownloadListener implements DownloadListener {

    /**
     * The activity also holds the pending URL that its preference listener opens after an
     * interstitial closes.
     */
    public final MyWebViewActivity activity;

    @Override
    public final void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Any exception from showing the ad or opening the URL is swallowed, and the download
        // simply does not start.
        try {
            // Only the URL is used; the user agent, disposition, MIME type and length are ignored.
            // An empty or null URL does nothing.
            if (!TextUtils.isEmpty(url)) {
                if (activity.shouldShowInterstitial()) {
                    // The URL is kept so that the interstitial-closed handler opens it after the
                    // ad.
                    activity.pendingDownloadUrl = url;
                    activity.showInterstitial(activity);
                } else {
                    ActivityHelper.openUrl(activity, url);
                }
            }
        } catch (Exception e) {
            // download failures are ignored
        }
    }

    public WebDownloadListener(MyWebViewActivity mActivity) {
        this.activity = mActivity;
    }
}
