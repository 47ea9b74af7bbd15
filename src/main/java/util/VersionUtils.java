/*
 * A static comparison of Build.VERSION.SDK_INT with N; it holds no state and cannot be
 * instantiated.
 */
package util;

import android.os.Build;

/** Android version checks. */
public final class VersionUtils {

    private VersionUtils() {}

    /** Android N (API 24) or later, where Html.fromHtml takes flags. */
    public static boolean isNewApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
