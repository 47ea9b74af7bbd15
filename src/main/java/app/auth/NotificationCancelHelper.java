/*
 * A NotificationHelper subclass that adds nothing; the constructor only passes the context up, so
 * every behavior comes from NotificationHelper.
 */
package app.auth;

import android.content.Context;

import util.NotificationHelper;

/**
 * The second notification clearer of BaseUpdateActivity: the app's notification helper, whose
 * lazily made notificationManager the caller fills and uses itself.
 */
public class NotificationCancelHelper extends NotificationHelper {

    public NotificationCancelHelper(Context context) {
        super(context);
    }
}
