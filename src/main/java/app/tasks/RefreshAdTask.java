/*
 * Redraws every row of an entry list after a delay so that each row's binding runs again. Any kind
 * other than 4 does nothing.
 */
package app.tasks;

import app.feed.ui.EntryListFragment;

/**
 * Runs a little after a list came back (kind 4 = {@link EntryListFragment}, 250 ms after
 * onResume): the rows are redrawn so their relative dates and read marks are current.
 */
public final class RefreshAdTask implements Runnable {
    public final Object target;
    public final int kind;

    public RefreshAdTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4: {
                final EntryListFragment fragment = (EntryListFragment) target;
                // The task can run after the fragment left its activity or lost its list view, so
                // it stops there instead of touching a torn-down screen.
                if (!fragment.isAdded() || fragment.isRemoving() || fragment.entryList == null) return;
                if (fragment.entryList.getAdapter() != null) {
                    // The range 0 to itemCount-1 is marked as changed. An empty adapter gives a
                    // range of zero, so nothing is rebound.
                    fragment.entryList.getAdapter().notifyItemRangeChanged(0,
                            fragment.entryList.getAdapter().getItemCount());
                }
                break;
            }
            default:
                break;
        }
    }
}
