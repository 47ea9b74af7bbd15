/*
 * Supplies a Boolean: false for an activity that is not a child, otherwise the result of applying
 * an ActivityPredicate built with 10 to its parent.
 */
package activity.check;

import android.app.Activity;

import com.smaato.sdk.core.util.fi.Supplier;

import predicates.ActivityPredicate;

public final class ParentActivitySupplier implements Supplier {
   public final Activity activity;

   @Override
   public final Object get() {
      // A new predicate is built on every get call, so no state carries from one call to the next.
      ActivityPredicate checker = new ActivityPredicate(10);
      Activity current = this.activity;
      if (!current.isChild()) {
         return false;
      } else {
         Activity parent = current.getParent();
         return ((Boolean)checker.apply(parent)).booleanValue();
      }
   }

   public ParentActivitySupplier(Activity activity) {
      this.activity = activity;
   }
}
