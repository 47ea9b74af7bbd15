/*
 * Decides, for each download the web view reports, whether an ad comes first. The handler keeps no
 * state of its own beyond the screen it was built for; the parked address lives on that screen.
 */
package base;

import android.text.TextUtils;
import android.webkit.DownloadListener;

import app.auth.ActivityHelper;

import com.normebex.app.ui.activities.modules.ModuleWebViewActivity;

/**
 * Downloads of the module web view: the file's URL opens in another app (a browser or a download
 * manager). When an interstitial is shown first, the URL waits in the screen's pendingUrl and
 * opens once the ad is closed.
 */
public final class DownloadHandler implements DownloadListener {

    public final ModuleWebViewActivity activity;

    public DownloadHandler(ModuleWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // A null or empty address is dropped before any ad is asked for.
        if (TextUtils.isEmpty(url)) return;
        try {
            // A true result means an ad is now showing, so the address is kept for later rather
            // than opened under the ad.
            if (activity.showInterstitialAd(activity, activity.getInterstitialAdKey())) {
                activity.pendingUrl = url;
            } else {
                ActivityHelper.openUrl(activity, url);
            }
        } catch (Exception ignored) {
            // a download that cannot start is dropped
        }
    }
}
