/*
 * Finishes an expand animation by lifting the height bounds the animation set and letting the view
 * wrap its content.
 */
package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import com.normebex.app.ui.view.ExpandableTextView;

/** At the end of an expand: the view wraps its whole text again and counts as expanded. */
public final class ExpandAnimatorListener extends AnimatorListenerAdapter {
    public final ExpandableTextView view;

    public ExpandAnimatorListener(ExpandableTextView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // TextView.setHeight fixes both the minimum and the maximum height, so both are cleared
        // here; otherwise the last animated height would stay pinned.
        view.setMaxHeight(Integer.MAX_VALUE);
        view.setMinHeight(0);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
        view.expanded = true;
        view.animating = false;
    }
}
