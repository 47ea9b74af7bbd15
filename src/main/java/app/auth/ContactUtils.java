package app.auth;

import android.app.Activity;
import android.content.Context;

/** The contact mail of the module homes (Muv "request"): the subject's version tag and the mail. */
public final class ContactUtils {

    private ContactUtils() {
    }

    /** The app's version name, or "" when unknown. */
    public static String getAppVersion(Context context) {
        return ActivityHelper.getSubjectTag(context);
    }

    /** The version as shown in a subject, e.g. "v1.2". */
    public static String getDisplayName(String version) {
        return ActivityHelper.formatSubjectTag(version);
    }

    /** Opens the mail app with recipient, subject and optional body. */
    public static void sendEmail(Activity activity, String subject, String body, String recipient) {
        ActivityHelper.sendEmail(activity, subject, body, recipient);
    }
}
