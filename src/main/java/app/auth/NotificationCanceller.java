/*
 * A NotificationHelper subclass that makes the inherited getNotifier() result public as
 * getManager(). Construction passes the context up unchanged.
 */
package app.auth;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import util.NotificationHelper;

/**
 * Clears the app's notifications (BaseUpdateActivity on resume): the app's notification helper,
 * whose manager getManager() hands out.
 */
public class NotificationCanceller extends NotificationHelper {

    public NotificationCanceller(Context context) {
        super(context);
    }

    /** The app's notification manager, made on first use (as getNotifier()). */
    public NotificationManagerCompat getManager() {
        // Each call returns whatever getNotifier() returns; no manager is kept in this class.
        return getNotifier();
    }
}
