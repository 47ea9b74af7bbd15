// Stand-in for OneSignal's com.onesignal.OSNotificationReceivedEvent: a received push handed to the
// app's notification service extension, which completes it with the notification to show or null.
package com.onesignal;

public class OSNotificationReceivedEvent {
    private final OSNotification notification;

    public OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    /** Ends the event: OneSignal shows the given notification, or nothing for null (this stand-in never shows one). */
    public void complete(OSNotification notification) {
    }
}
