/*
 * A static helper with no instances; it answers whether the device is online by handing the
 * context straight to ConnectionChecker.
 */
package app.auth;

import android.content.Context;

/**
 * Connectivity check used by the list observers before they pick an error text.
 */
public final class NetworkUtils {

    private NetworkUtils() {}

    /** True when the device has a usable network connection (see ConnectionChecker). */
    public static boolean isConnected(Context context) {
        return ConnectionChecker.isConnected(context);
    }
}
