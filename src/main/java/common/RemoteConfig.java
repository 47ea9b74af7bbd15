/*
 * Two small helpers: one turns a possibly relative address into an absolute one against a base,
 * the other reports whether the dark theme is in use.
 */
package common;

import android.content.Context;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

import app.auth.ActivityHelper;

/**
 * The article renderer's (app.fragment.TaskRunnable kind 5) helpers next to the remote-config
 * getters of app.auth.RemoteConfig: resolving a stream's base URL and the page theme.
 */
public final class RemoteConfig {

    private RemoteConfig() {}

    /**
     * The address url names: as given when base is empty or url is already absolute, else url
     * resolved against base. A base or url that does not parse leaves url as given.
     */
    public static String resolveUrl(String base, String url) {
        if (url == null) {
            return null;
        }
        // The url is trimmed on every path, but the base is used as passed.
        String trimmed = url.trim();
        if (TextUtils.isEmpty(base)) {
            return trimmed;
        }
        try {
            // An absolute url keeps its own scheme and host; a relative path replaces the last
            // segment of the base, so "b.jpg" against a base ending in "/dir/page" resolves to
            // "/dir/b.jpg" on the base's host.
            return new URL(new URL(base), trimmed).toString();
        } catch (MalformedURLException e) {
            return trimmed;
        }
    }

    /** Whether pages are shown dark: the user's theme choice (ActivityHelper.isDarkTheme). */
    public static boolean isDarkMode(Context context) {
        // Only delegates; the answer depends on the theme setting rather than the system night
        // mode.
        return ActivityHelper.isDarkTheme(context);
    }
}
