/*
 * Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), which no
 * registry here serves: only the members the app calls. No short link is expanded through a
 * server: getDynamicLink(intent) resolves the link from the intent's own data. It succeeds when
 * the intent has data and fails when it carries none.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks instance;

    private final FirebaseApp app;

    private FirebaseDynamicLinks(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseDynamicLinks getInstance(FirebaseApp app) {
        if (instance == null || instance.app != app) {
            instance = new FirebaseDynamicLinks(app);
        }
        return instance;
    }

    /**
     * The link in the intent: its data URI. The task completes at once, with a result when the
     * intent has data and with an IllegalArgumentException when it has none.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        if (data == null || data.toString().isEmpty()) {
            // An intent without a link fails the task here, whereas Firebase completes it
            // successfully with a null result.
            return Tasks.forException(new IllegalArgumentException("The intent carries no link"));
        }
        return Tasks.forResult(new PendingDynamicLinkData());
    }
}
