package app.ui.dialog;

import app.auth.ActivityHelper;

import android.text.TextUtils;
import android.view.MenuItem;

import com.normebex.app.ui.activities.MyWebViewActivity;

/**
 * A listener for handling the "External URL" menu item click in {@link MyWebViewActivity}.
 *
 * <p>If the URL is not empty, it is opened through {@link ActivityHelper}.
 */
public final class ExternalUrlMenuListener implements MenuItem.OnMenuItemClickListener {

    public final MyWebViewActivity activity;
    public final String url;

    @Override
    public final boolean onMenuItemClick(MenuItem p1) {
        // A null or empty URL makes the click do nothing.
        if (url != null && !TextUtils.isEmpty(url)) {
            ActivityHelper.openUrl(activity, url);
        }
        // Returning false leaves the click unconsumed, so normal menu dispatch continues after
        // opening.
        return false;
    }

    public ExternalUrlMenuListener(MyWebViewActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }
}
