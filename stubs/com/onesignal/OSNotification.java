// Stand-in for OneSignal's com.onesignal.OSNotification: a received push notification, with only the
// fields this app reads (id, title, body, images, launch URL, action buttons).
package com.onesignal;

import java.util.List;

public class OSNotification {
    private final String notificationId;
    private final String title;
    private final String body;
    private final String largeIcon;
    private final String bigPicture;
    private final String launchURL;
    private final List<ActionButton> actionButtons;

    /**
     * The fields come straight from the arguments here, not parsed from a push payload as in
     * OneSignal; this one-argument form leaves everything but the launch URL null.
     */
    public OSNotification(String launchURL) {
        this(null, null, null, null, null, launchURL, null);
    }

    public OSNotification(String notificationId, String title, String body, String largeIcon,
                          String bigPicture, String launchURL, List<ActionButton> actionButtons) {
        this.notificationId = notificationId;
        this.title = title;
        this.body = body;
        this.largeIcon = largeIcon;
        this.bigPicture = bigPicture;
        this.launchURL = launchURL;
        this.actionButtons = actionButtons;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    public String getBigPicture() {
        return bigPicture;
    }

    public String getLaunchURL() {
        return launchURL;
    }

    public List<ActionButton> getActionButtons() {
        return actionButtons;
    }

    /** One button of the notification. */
    public static class ActionButton {
        private final String id;

        public ActionButton(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
