/*
 * Builds and posts new-post notifications. createContentIntent makes the tap action that opens one
 * post. postNotification registers the high-importance channel on Android O and later, then
 * notifies. Notifications share NotificationHelper.NOTIFICATION_ID and differ only by tag, so a
 * second push with the same tag replaces the first on screen.
 */
package util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.normebex.app.R;

import app.util.IntentFactory;

/** Posts the new-post notifications of pushes (channel new_posts_channel_high, before Android O new_posts_channel_default). */
public class NotificationPoster extends ContextWrapper {

    public final Context context;

    public NotificationPoster(Context context) {
        super(context);
        this.context = context;
    }

    /** A tap opens the post in its Post screen; back from it leads to the start screen. */
    public PendingIntent createContentIntent(Bundle post) {
        // The post bundle travels as extra "i_bundle". NEW_TASK is needed to start an activity
        // from a notification, and CLEAR_TOP reuses an open screen of that class. Posts without a
        // post_id share one request code, as do ids with equal hash codes. Such posts share one
        // pending intent, which holds the latest one's extras.
        Intent intent = IntentFactory.create("i_bundle", post).setClass(this, IntentFactory.postScreenFor(post))
                .putExtra("is_go_home", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // One request code a post, so each notification keeps its own post.
        return PendingIntent.getActivity(this, post.getString("post_id", "").hashCode(), intent,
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
