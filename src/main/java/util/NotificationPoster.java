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

/** Posts the new-post notifications of pushes (channel new_posts_channel_high, before Android O new_posts_channel_default). */
public class NotificationPoster extends ContextWrapper {

    public final Context context;

    public NotificationPoster(Context context) {
        super(context);
        this.context = context;
    }

    /** A tap opens the app. */
    public PendingIntent createContentIntent() {
        Intent intent = new Intent(this, StartActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Posts the notification under the push's id as its tag, creating the channel first. */
    public void postNotification(NotificationCompat.Builder builder, String tag) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("new_posts_channel_high",
                    getString(R.string.notification_channel_new_posts_name), NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify(tag, NotificationHelper.NOTIFICATION_ID, builder.build());
    }
}
