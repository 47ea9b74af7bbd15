/*
 * Maps the app's task policies onto WorkManager's ExistingWorkPolicy values. REPLACE is the only
 * constant.
 */
package app.work;

import androidx.work.ExistingWorkPolicy;

/** What a unique task does when one of the same name is still pending (WorkManager's policies). */
public enum TaskPolicy {
    /** The new request replaces the pending one. */
    REPLACE(ExistingWorkPolicy.REPLACE);

    /**
     * The WorkManager policy handed to a unique enqueue.
     */
    public final ExistingWorkPolicy policy;

    TaskPolicy(ExistingWorkPolicy policy) {
        this.policy = policy;
    }
}
