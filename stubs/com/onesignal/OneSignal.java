// Stand-in for the OneSignal 4 SDK's com.onesignal.OneSignal: only the members this app calls.
// Initialising records the app id and the handlers; nothing is received from any server, so a
// notification reaches the app only when a caller hands one in.
package com.onesignal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class OneSignal {
    public static Context appContext;
    public static String appId;
    public static OSNotificationOpenedHandler notificationOpenedHandler;
    public static boolean unsubscribeWhenNotificationsAreDisabled;

    private OneSignal() {}

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setAppId(String newAppId) {
        appId = newAppId;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        // OneSignal also hands a handler the opens that came before it was set; this stub only
        // stores the handler, and nothing here calls it.
        notificationOpenedHandler = handler;
    }

    public static void unsubscribeWhenNotificationsAreDisabled(boolean set) {
        unsubscribeWhenNotificationsAreDisabled = set;
    }

    /**
     * What the SDK does with a push it receives: the class named by the manifest meta-data
     * "com.onesignal.NotificationServiceExtension" is made and handed the notification.
     * Nothing happens when the meta-data names no class.
     */
    public static void receiveNotification(Context context, OSNotification notification)
            throws ReflectiveOperationException, PackageManager.NameNotFoundException {
        OSNotificationReceivedEvent event = new OSNotificationReceivedEvent(notification);
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String name = info.metaData == null ? null : info.metaData.getString("com.onesignal.NotificationServiceExtension");
        // Without a service extension OneSignal shows the notification itself; here the
        // notification is then dropped.
        if (name != null) {
            OSRemoteNotificationReceivedHandler extension = (OSRemoteNotificationReceivedHandler)
                    Class.forName(name).getDeclaredConstructor().newInstance();
            extension.remoteNotificationReceived(context, event);
        }
    }

    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent);
    }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }
}
