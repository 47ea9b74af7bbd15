// Stand-in for OneSignal's com.onesignal.OSNotificationOpenedResult: the notification a user opened.
package com.onesignal;

/**
 * OneSignal's result also gives the tapped action through getAction(); this one holds only the
 * notification.
 */
public class OSNotificationOpenedResult {
    private final OSNotification notification;

    public OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
