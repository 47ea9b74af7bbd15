// Stand-in for a Smaato SDK internal activity check (used by activity/check): only the members
// this app calls.
package activity.check;

import android.app.Activity;

public final class ActivityCheck {

    private ActivityCheck() {}

    /** True for an activity that is still usable: present, not finishing and not destroyed. */
    public static boolean matches(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
