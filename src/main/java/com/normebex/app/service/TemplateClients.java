/*
 * Runs as a WorkManager Worker whose doWork clears Glide's disk cache, empties the cache folder
 * recursively, then prunes finished work records. It reports success even when some files could
 * not be deleted.
 */
package com.normebex.app.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * The one-time clean-up that the main screen enqueues when the user leaves the app (beside
 * StartActivity.resetAppData, which resets the preferences and the cached rows): it removes what
 * the session left on disk and in WorkManager, work that must not run on the main thread and
 * may outlive the screen: Glide's image disk cache, the app's cache folder (web view and HTTP
 * caches), and the records of finished work.
 */
public class TemplateClients extends Worker {

    public TemplateClients(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        try {
            // clearDiskCache must not run on the main thread; a Worker runs on a background
            // thread, so the call is allowed here.
            Glide.get(context).clearDiskCache();
        } catch (RuntimeException ignored) {
            // Glide not set up in this process: nothing cached by it.
        }
        deleteContents(context.getCacheDir());
        // pruneWork drops only finished work records; pending or running work, this run included,
        // stays.
        WorkManager.getInstance(context).pruneWork();
        return Result.success();
    }

    /** Deletes everything inside the folder, leaving the folder itself. */
    static void deleteContents(File dir) {
        // listFiles returns null when dir is not a folder or cannot be read; that and a null dir
        // both end the call.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // A subfolder is emptied first because File.delete fails on a folder that still
                // has entries.
                deleteContents(child);
            }
            //noinspection ResultOfMethodCallIgnored
            child.delete();
        }
    }
}
