/*
 * Abstract fragment for post screens that display whether a post is saved; LoadTask carries a
 * lookup request with the post's arguments and holds the fragment only weakly, so a background
 * lookup does not keep a closed screen in memory.
 */
package app.home;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import entity.StoredPostRecord;

/**
 * A post screen fragment that shows whether its post is saved (app.fragment.TaskRunnable kind 6
 * looks the post up in the background; ui.MainThreadRunnable kind 2 hands the row back here).
 */
public abstract class ContentOpener extends Fragment {

    /** Called on the UI thread with the saved row of the post, or null when it is not saved. */
    public abstract void showStoredPost(StoredPostRecord storedPost);

    public static final class LoadTask {
        /**
         * get() returns null once the fragment has been collected, so it must be checked before
         * showStoredPost is called.
         */
        public final WeakReference<ContentOpener> fragmentRef;
        public final Bundle args;

        public LoadTask(ContentOpener fragment, Bundle args) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.args = args;
        }
    }
}
