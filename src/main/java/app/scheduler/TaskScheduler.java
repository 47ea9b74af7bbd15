/*
 * A thin wrapper over WorkManager. It offers a unique-task builder that unwraps the app's
 * TaskPolicy and TaskRequest to the library's policy and request, a prune call, and LiveData of
 * work states looked up by tag.
 */
package app.scheduler;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.work.WorkContinuation;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;

import app.work.TaskPolicy;
import app.work.TaskRequest;

/** Runs the Mav recent and saved refresh tasks on WorkManager and reports their states. */
public final class TaskScheduler {
    public final WorkManager workManager;

    private TaskScheduler(Context context) {
        // The application context is used so no activity context is passed on to WorkManager.
        workManager = WorkManager.getInstance(context.getApplicationContext());
    }

    public static TaskScheduler getInstance(@NonNull Context context) {
        // Each call builds a new wrapper, but WorkManager.getInstance returns the process-wide
        // instance, so all wrappers share one queue.
        return new TaskScheduler(context);
    }

    /** A task under a unique name; call enqueue() on the result to start it. */
    public WorkContinuation beginUniqueTask(@NonNull String uniqueName, @NonNull TaskPolicy policy,
                                            @NonNull TaskRequest request) {
        return workManager.beginUniqueWork(uniqueName, policy.policy, request.request);
    }

    /** Forgets finished tasks, so an old result is not reported to a new observer. */
    public void pruneFinished() {
        // pruneWork removes all finished work from WorkManager's database, not only the tasks
        // started through this wrapper.
        workManager.pruneWork();
    }

    /** The states of the tasks tagged {@code tag}. */
    public LiveData<List<WorkInfo>> getTaskInfosByTag(@NonNull String tag) {
        return workManager.getWorkInfosByTagLiveData(tag);
    }
}
