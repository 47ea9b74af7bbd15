/*
 * Prepares feed notifications for pushes. applyChannelDefaults registers the push channel on
 * Android O and later, then fills a caller's builder with the shared icon, tap action and
 * auto-cancel. getNotifier hands out one NotificationManagerCompat, made from this wrapper on
 * first call and kept in the field afterwards. Every notification of the app goes out under
 * NOTIFICATION_ID, so only the tag tells them apart.
 */
package util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.normebex.app.R;
import com.normebex.app.StartActivity;

/**
 * Shows the feed notifications of pushes (channel notification_channel_fcm_default) and gives the
 * app's notification manager.
 */
public class NotificationHelper extends ContextWrapper {

    /** The id every notification of the app is posted under; the push's id is its tag. */
    public static final int NOTIFICATION_ID = 1;

    public final Context context;
    /** The app's notification manager; made on first use. */
    public NotificationManagerCompat notificationManager;

    public NotificationHelper(Context context) {
        super(context);
        this.context = context;
    }

    public NotificationManagerCompat getNotifier() {
        if (notificationManager == null) {
            notificationManager = NotificationManagerCompat.from(this);
        }
        return notificationManager;
    }

    /**
     * Makes sure the push channel exists and gives the builder what every feed notification has:
     * the app's small icon, a tap that opens the app, and auto-cancel.
     */
    public void applyChannelDefaults(NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs before each notification. Registering a channel id that already exists
            // only updates its name, so repeating it on every call is allowed.
            getNotifier().createNotificationChannel(new NotificationChannel(
                    getString(R.string.notification_channel_fcm_default),
                    getString(R.string.notification_channel_fcm_default_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, StartActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every feed notification share one pending
        // intent. It carries no extras, so every tap just opens StartActivity. FLAG_IMMUTABLE is
        // given because recent Android releases require a stated mutability.
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);
    }
}
