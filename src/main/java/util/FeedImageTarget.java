/*
 * Acts as Glide's target for a push's big picture. Either outcome of the load ends in post:
 * onResourceReady first adds the picture style, while onLoadFailed posts the notification as
 * built. post adds a CTA action when the input data names one, then shows the notification under
 * the push's tag. helper serves as the Context for intents and as the source of the notification
 * manager.
 */
package util;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.normebex.app.receiver.ActionReceiver;

/**
 * Receives a push's big picture and posts its feed notification: with the picture when it loaded,
 * without it when it did not. A pushed button (CTA) becomes an action that ActionReceiver handles.
 */
public class FeedImageTarget extends CustomTarget<Bitmap> {

    /** The action ActionReceiver handles: open the push's link and remove the notification. */
    public static final String ACTION_CTA = "com.x_myapp_x.app.service.CTA";

    /**
     * Used both as Context and as the source of the notifier.
     */
    private final NotificationHelper helper;
    private final NotificationCompat.Builder builder;
    private final Bitmap icon;
    private final String body;
    /**
     * The push's work data: notificationId, CTA and launchURL are read from it.
     */
    private final Data input;
    private final String title;

    public FeedImageTarget(NotificationHelper helper, NotificationCompat.Builder builder, Bitmap icon,
                           String body, Data input, String title) {
        this.helper = helper;
        this.builder = builder;
        this.icon = icon;
        this.body = body;
        this.input = input;
        this.title = title;
    }

    @Override
    public void onResourceReady(Bitmap picture, Transition<? super Bitmap> transition) {
        // The expanded view shows the picture with the icon as its large icon, and the body as
        // summary text.
        builder.setStyle(new NotificationCompat.BigPictureStyle()
                .bigPicture(picture)
                .bigLargeIcon(icon)
                .setBigContentTitle(title)
                .setSummaryText(body));
        post();
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        post();
    }

    /**
     * The bitmap is handed straight to the notification and not kept here, so there is nothing to
     * release.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

    private void post() {
        // The tag tells pushes apart, since every one shares NOTIFICATION_ID: a new tag adds a
        // notification and a repeated tag replaces it.
        String tag = input.getString("notificationId");
        String cta = input.getString("CTA");
        if (!TextUtils.isEmpty(cta)) {
            Intent intent = new Intent(helper, ActionReceiver.class)
                    .setAction(ACTION_CTA)
                    .putExtra("launchURL", input.getString("launchURL"))
                    .putExtra("notificationId", NotificationHelper.NOTIFICATION_ID)
                    .putExtra("notificationTag", tag);
            // Using the tag's hashCode as the request code gives each push its own PendingIntent,
            // and FLAG_UPDATE_CURRENT refreshes its extras; a null tag uses 0.
            builder.addAction(0, cta, PendingIntent.getBroadcast(helper, tag == null ? 0 : tag.hashCode(), intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        helper.getNotifier().notify(tag, NotificationHelper.NOTIFICATION_ID, builder.build());
    }
}
