/*
 * Applies the outcome of the resume check on the UI thread for kind 1. The fragment is reached
 * through a weak reference and skipped if it is gone or leaving. Otherwise the reload flag is
 * cleared, and the tabs are rebuilt only when hasContent is false.
 */
package tasks;

import app.ads.MicTabsFragment;

/**
 * UI step of MicTabsFragment's resume check (app.fragment.TaskRunnable kind 7): kind 1 clears the
 * reload flag and rebuilds the module's tabs when the database holds no Mic post any more.
 */
public final class FlagRunnable implements Runnable {
    public final int kind;
    public final MicTabsFragment.WeakFragmentRef task;
    public final boolean hasContent;

    public FlagRunnable(int kind, MicTabsFragment.WeakFragmentRef task, boolean hasContent) {
        this.kind = kind;
        this.task = task;
        this.hasContent = hasContent;
    }

    @Override
    public void run() {
        if (kind == 1) {
            MicTabsFragment fragment = task.fragment.get();
            if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) return;
            // Cleared whether or not a rebuild follows, so the same check is not repeated.
            fragment.needsReload = false;
            if (!hasContent) {
                fragment.reloadModuleData();
            }
        }
    }
}
