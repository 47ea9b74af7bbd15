/*
 * Forwards the contact-mail steps of the module homes to ActivityHelper: read the subject tag,
 * format it for the subject, then open the mail app. The class keeps no state and adds nothing to
 * those calls.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;

/** The contact mail of the module homes (Muv "request"): the subject's tag and the mail. */
public final class ContactUtils {

    private ContactUtils() {
    }

    /** The subject's tag (see ActivityHelper.getSubjectTag), or "" when unknown. */
    public static String getAppVersion(Context context) {
        return ActivityHelper.getSubjectTag(context);
    }

    /** The tag as it goes into the subject (see ActivityHelper.formatSubjectTag). */
    public static String getDisplayName(String tag) {
        return ActivityHelper.formatSubjectTag(tag);
    }

    /** Opens the mail app with recipient, subject and optional body. */
    public static void sendEmail(Activity activity, String subject, String body, String recipient) {
        ActivityHelper.sendEmail(activity, subject, body, recipient);
    }
}
