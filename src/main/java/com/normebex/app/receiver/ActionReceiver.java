/*
 * Handles a broadcast carrying launchURL, notificationId and notificationTag extras: opens the URL
 * with ACTION_VIEW, then cancels the matching notification.
 */
package com.normebex.app.receiver;

import util.NotificationHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ActionReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            // Intents without extras, or with any other action, are ignored.
            if (intent!= null && intent.getExtras() != null) {
                if ("com.x_myapp_x.app.service.CTA".equals(intent.getAction())) {
                    String launchUrl = intent.getStringExtra("launchURL");
                    int notificationId = intent.getIntExtra("notificationId", 0);
                    String notificationTag = intent.getStringExtra("notificationTag");
                    Intent push = new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl));
                    // A receiver's context is not an activity, so starting one needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(push);
                    // Cancelled both untagged and under the tag, because a notification is matched
                    // by tag and id together; a missing notificationId extra means id 0. If
                    // startActivity throws, the catch skips both cancels.
                    new NotificationHelper(context).getNotifier().cancel(null, notificationId);
                    new NotificationHelper(context).getNotifier().cancel(notificationTag, notificationId);
                }
            }
        } catch (Exception ignore) {
        }
    }

}
