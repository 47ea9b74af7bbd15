// Stand-in for a Smaato SDK internal predicate group over activities (used by activity/check):
// only the members this app calls. Every kind tests the activity with ActivityCheck.
package predicates;

import android.app.Activity;

import activity.check.ActivityCheck;

public final class ActivityPredicate {
    public final int kind;

    public ActivityPredicate(int kind) {
        this.kind = kind;
    }

    public Object apply(Object activity) {
        return activity instanceof Activity && ActivityCheck.matches((Activity) activity);
    }
}
