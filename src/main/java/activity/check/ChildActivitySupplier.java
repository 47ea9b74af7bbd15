/*
 * Supplies a Boolean: false when the wrapped activity is not embedded as a child, otherwise
 * whatever ActivityCheck.matches reports for its parent activity.
 */
package activity.check;

import android.app.Activity;

import com.smaato.sdk.core.util.fi.Supplier;

public final class ChildActivitySupplier implements Supplier {
   public final Activity activity;

   @Override
   public final Object get() {
      Activity current = this.activity;
      if (!current.isChild()) {
         return false;
      } else {
         Activity parent = current.getParent();
         return ActivityCheck.matches(parent);
      }
   }

   public ChildActivitySupplier(Activity activity) {
      this.activity = activity;
   }
}
