/*
 * Wraps a WorkManager OneTimeWorkRequest behind its own builder. The builder forwards each call to
 * a OneTimeWorkRequest.Builder for the given worker class.
 */
package app.work;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;

/** A one-time background task of a worker class (a WorkManager OneTimeWorkRequest). */
public final class TaskRequest {
    /**
     * The built WorkManager request, ready to enqueue.
     */
    public final OneTimeWorkRequest request;

    private TaskRequest(OneTimeWorkRequest request) {
        this.request = request;
    }

    public static final class Builder {
        /**
         * Collects the settings until build() is called.
         */
        private final OneTimeWorkRequest.Builder builder;

        public Builder(@NonNull Class<? extends ListenableWorker> workerClass) {
            builder = new OneTimeWorkRequest.Builder(workerClass);
        }

        /** The tag the task's states are observed by. */
        public Builder addTag(@NonNull String tag) {
            builder.addTag(tag);
            return this;
        }

        public Builder setInputData(@NonNull Data data) {
            // The worker reads this through its input data.
            builder.setInputData(data);
            return this;
        }

        public TaskRequest build() {
            // Builds the underlying request and wraps it.
            return new TaskRequest(builder.build());
        }
    }
}
