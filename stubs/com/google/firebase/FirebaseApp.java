/*
 * Stand-in for com.google.firebase.FirebaseApp (firebase-common), only the member the app calls:
 * the default app instance that Firebase Dynamic Links is bound to. No options are read and no
 * Google service is contacted.
 */
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    private FirebaseApp() {
    }

    /** The default app. */
    public static FirebaseApp getInstance() {
        // Unlike Firebase, never throws when uninitialized.
        return DEFAULT;
    }
}
