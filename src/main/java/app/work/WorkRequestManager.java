/*
 * Gives the module lists access to WorkManager, taken from the application context so no screen's
 * context is held. It can watch the work states for a tag and prune finished work.
 */
package app.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;

/**
 * The module list's view of WorkManager: the states of the work tagged with a name, and the
 * clean-up of finished work before a screen starts observing.
 */
public final class WorkRequestManager {
    public final WorkManager workManager;

    public WorkRequestManager(@NonNull Context context) {
        // Uses the application context, so no activity is kept alive by this object.
        workManager = WorkManager.getInstance(context.getApplicationContext());
    }

    /** Forgets finished work, so an old result is not reported to a new observer. */
    public void reset() {
        // pruneWork removes finished work from WorkManager's records. Work that is still running
        // or pending is not affected.
        workManager.pruneWork();
    }

    /** The states of the work tagged {@code tag} (the requests add the name as a tag). */
    public LiveData<List<WorkInfo>> getWorkInfo(@NonNull String tag) {
        // Returns a list for every piece of work carrying the tag. It is empty if nothing with
        // that tag is on record.
        return workManager.getWorkInfosByTagLiveData(tag);
    }
}
