/*
 * Sets the view's pixel height to each animated value during an expand.
 */
package anim;

import android.animation.ValueAnimator;

import com.normebex.app.ui.view.ExpandableTextView;

/** Grows the view to each animated height while it expands. */
public final class ExpandUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ExpandableTextView view;

    public ExpandUpdateListener(ExpandableTextView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame's int value becomes the exact height; ExpandAnimatorListener clears these
        // bounds at the end.
        view.setHeight((int) animation.getAnimatedValue());
    }
}
