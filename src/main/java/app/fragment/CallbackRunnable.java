/*
 * Runnable whose kind selects both the target's type and the action; the target is cast on each
 * run, so a kind paired with the wrong target throws ClassCastException, and kinds other than 4
 * and 5 do nothing.
 */
package app.fragment;

import android.view.View;

import app.base.AppContext;
import app.feed.ui.EntryDetailFragment;

/**
 * Main-thread steps that follow TaskRunnable's background work: kind 4 reveals a feed entry's page
 * once its footer delay has passed; kind 5 shows the Mav player's saved state after a save toggle.
 */
public final class CallbackRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object value;

    public CallbackRunnable(Object target, int kind, Object value) {
        this.target = target;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void run() {
        if (kind == 4) {
            EntryDetailFragment fragment = (EntryDetailFragment) target;
            // The fragment may have left during the delay, so the page is only revealed while it
            // is attached, not being removed and still has its web view.
            if (fragment.isAdded() && !fragment.isRemoving() && fragment.webView != null) {
                fragment.webView.setVisibility(View.VISIBLE);
            }
        } else if (kind == 5) {
            ((AppContext) target).refreshSavedState();
        }
    }
}
