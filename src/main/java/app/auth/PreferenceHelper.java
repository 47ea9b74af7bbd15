/*
 * Forwards each token cache write for Drive and OneDrive to the PrefsStore setter of the same
 * name, with the arguments unchanged and in the same order. Nothing is stored or checked here, and
 * no instance can be made.
 */
package app.auth;

import android.content.Context;

import core.AppContext;

/**
 * The token cache setters of {@link TokenHelper}: the same files and keys as the setters of
 * {@link PrefsStore}, which do the work.
 */
public final class PreferenceHelper {

    private PreferenceHelper() {
    }

    public static void setDriveAccessToken(Context context, String accountId, String value) {
        PrefsStore.setDriveAccessToken(context, accountId, value);
    }

    public static void setDriveTokenExpiresIn(Context context, String accountId, int expiresIn) {
        PrefsStore.setDriveTokenExpiresIn(context, accountId, expiresIn);
    }

    /**
     * The value comes first here, unlike the two setters above; keep this order when calling.
     */
    public static void setDriveTokenStartTime(long value, Context context, String accountId) {
        PrefsStore.setDriveTokenStartTime(value, context, accountId);
    }

    /**
     * The OneDrive setters take core.AppContext, not an Android Context, matching the PrefsStore
     * setters they call.
     */
    public static void setOnedriveAccessToken(AppContext context, String accountId, String value) {
        PrefsStore.setOnedriveAccessToken(context, accountId, value);
    }

    public static void setOnedriveTokenExpiresIn(AppContext context, String accountId, int expiresIn) {
        PrefsStore.setOnedriveTokenExpiresIn(context, accountId, expiresIn);
    }

    public static void setOnedriveTokenStartTime(long value, AppContext context, String accountId) {
        PrefsStore.setOnedriveTokenStartTime(value, context, accountId);
    }
}
