/*
 * Finishes a collapse animation by restoring the view's line limit and handing its height back to
 * layout.
 */
package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import com.normebex.app.ui.view.ExpandableTextView;

/** At the end of a collapse: the view is back to its original line limit and counts as collapsed. */
public final class CollapseAnimatorListener extends AnimatorListenerAdapter {
    public final ExpandableTextView view;

    public CollapseAnimatorListener(ExpandableTextView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.expanded = false;
        view.animating = false;
        view.setMaxLines(view.originalMaxLines);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Setting the layout height back to WRAP_CONTENT lets the view size itself from its text
        // again, rather than from the animated heights.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
    }
}
