/*
 * Not a worker itself: a holder whose static schedule enqueues a one-time FeedSyncWorker under a
 * fixed unique name, run only while a network is connected.
 */
package com.normebex.app.service.feed;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * The feed sync a push asks for when it brings no post to show: one FeedSyncWorker run over every
 * feed, once a network is there, beside the periodic refresh that AppLifecycleObserver keeps.
 */
public final class FeedPeriodicSyncWorker {

    /** Unique work: pushes arriving while a sync waits or runs add none. */
    public static final String WORK_NAME = "feed_sync_on_push";

    /**
     * Private constructor: only the static schedule is meant to be used.
     */
    private FeedPeriodicSyncWorker() {}

    public static void schedule(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FeedSyncWorker.class)
                .setConstraints(constraints)
                .build();
        // KEEP leaves any queued or running request of this name in place and drops the new one.
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request);
    }
}
