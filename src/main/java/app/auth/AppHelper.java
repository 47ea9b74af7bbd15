/*
 * One banner check shared by the screens, read from PrefsStore's subscription flag alone rather
 * than from isPremium.
 */
package app.auth;

import android.app.Activity;

/**
 * Small checks shared by the screens.
 */
public final class AppHelper {

    private AppHelper() {}

    /** True when the screen must not load a banner: the user has a subscription. */
    public static boolean shouldSkipBanner(Activity activity) {
        return PrefsStore.hasSubscription(activity);
    }
}
