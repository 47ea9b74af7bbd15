/*
 * Runnable that marks one entry as read in the database; it keeps only the application context
 * taken at construction, so it can still run after the fragment has gone.
 */
package app.feed.ui;

import android.content.Context;

import com.normebex.app.MyApplication;
import com.normebex.app.db.AppDatabase;

/** Off the main thread: marks an entry that was opened in a browser as read (kind 0). */
public final class OpenEntryTask implements Runnable {
    public final Context context;
    public final int entryId;
    public final int kind;

    public OpenEntryTask(EntryListFragment fragment, int entryId, int kind) {
        // requireContext throws if the fragment is detached, so the task must be built while it is
        // attached; run casts this context to MyApplication.
        this.context = fragment.requireContext().getApplicationContext();
        this.entryId = entryId;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any database error is swallowed, leaving the entry as it was.
        try {
            ((AppDatabase) ((MyApplication) context).getRepository().database).entryDao().markRead(entryId);
        } catch (Exception ignored) {
        }
    }
}
