/*
 * Holds state that the fragment's dialogs and a background rating lookup share. The post arguments
 * are captured once at creation. The released flag and the badge reference are reset when the view
 * is created and cleared when it is destroyed, so a lookup that outlives the view can check
 * released before touching ratingBadge.
 */
package app.premium.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.base.BaseFragment;

import java.lang.ref.WeakReference;

/**
 * Base of a post screen's fragment that hosts the post's dialogs: the share dialog
 * (DialogOpenClickListener) and the premium info dialog (ActionClickListener) get dialogArgs, and
 * a rating lookup (RatingCallback) fills ratingBadge until the view is released.
 */
public abstract class HostFragment extends BaseFragment {
    /** The post bundle handed to the dialogs this fragment opens. */
    public Bundle dialogArgs;
    /** Shows the post's rating once a lookup found one; null while there is no view. */
    public TextView ratingBadge;
    /** True once the view is gone, so late results are dropped. */
    public boolean released;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a null field is filled from getArguments(); a value already assigned is kept.
        if (dialogArgs == null) {
            dialogArgs = getArguments();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        released = false;
    }

    @Override
    public void onDestroyView() {
        // The flag is set before the badge is dropped and before the super call, so any later
        // check of released reads true once the badge is gone.
        released = true;
        ratingBadge = null;
        super.onDestroyView();
    }

    /** Holds the fragment weakly for a rating lookup that runs off the main thread. */
    public static final class RatingCallback {
        /**
         * Weak, so a pending lookup does not keep a destroyed fragment alive; get() returns null
         * once the fragment is collected.
         */
        public final WeakReference<HostFragment> fragmentRef;

        public RatingCallback(HostFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
    }
}
