/*
 * Static pass-throughs that let the module fragments read and set the ad and premium flags and
 * follow their changes. Every call goes straight to the PrefsStore method of the same name with
 * the same arguments, so this class holds no state and adds no checks. The private constructor
 * keeps it from being instantiated.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad and premium preferences by the names the module fragments use. Each method is the
 * PrefsStore method of the same name, so the keys ("has_subscription", "has_premium",
 * "is_temporary_hide_ad") have one writer and one reader.
 */
public final class AdHelper {

    private AdHelper() {}

    /** has_subscription only. */
    public static boolean hasSubscription(Context context) {
        return PrefsStore.hasSubscription(context);
    }

    /** has_subscription or has_premium. */
    public static boolean isPremium(Context context) {
        return PrefsStore.isPremium(context);
    }

    public static void setHasPremium(Context context, boolean value) {
        PrefsStore.setHasPremium(context, value);
    }

    public static boolean isTemporaryHideAd(Context context) {
        return PrefsStore.isTemporaryHideAd(context);
    }

    /**
     * A listener registered here must later be removed with the same object through
     * unregisterPrefsListener.
     */
    public static void registerPrefsListener(Context context,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        PrefsStore.registerPrefsListener(context, listener);
    }

    public static void unregisterPrefsListener(Context context,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        PrefsStore.unregisterPrefsListener(context, listener);
    }
}
