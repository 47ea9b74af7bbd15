/*
 * Runs a deferred menu action on a tabs fragment, chosen by kind. The menu item is read from the
 * fragment's field when the task runs, so the latest stored selection is used.
 */
package app.tasks;

import app.home.TabsFragment;
import app.muv.ui.MuvTabsFragment;

/**
 * A task posted to the main thread; kind picks the action and the target's type
 * (both posted by app.home.FragmentPrefListener once the interstitial has closed).
 * Kind 7: the Mav tabs run the menu action that waited for the interstitial.
 * Kind 12: the Muv tabs do the same.
 */
public final class ShowListTaskHolder implements Runnable {
    public final Object target;
    public final int kind;

    public ShowListTaskHolder(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7: {
                TabsFragment fragment = (TabsFragment) target;
                // For kind 7 the target must be a TabsFragment, and any other type throws
                // ClassCastException.
                fragment.handleMenuAction(fragment.selectedMenuItem);
                return;
            }
            case 12: {
                MuvTabsFragment fragment = (MuvTabsFragment) target;
                fragment.handleMenuAction(fragment.pendingMenuItem);
                return;
            }
            default:
                // Any kind besides 7 and 12 throws, so a mismatched poster is caught straight
                // away.
                throw new IllegalArgumentException("ShowListTaskHolder kind " + kind);
        }
    }
}
