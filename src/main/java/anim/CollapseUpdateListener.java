/*
 * Applies each animated value as the view's pixel height on every frame of a collapse.
 */
package anim;

import android.animation.ValueAnimator;

import com.normebex.app.ui.view.ExpandableTextView;

/** Shrinks the view to each animated height while it collapses. */
public final class CollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ExpandableTextView view;

    public CollapseUpdateListener(ExpandableTextView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast assumes the animator produces Integer values, as an int-based ValueAnimator
        // does.
        view.setHeight((int) animation.getAnimatedValue());
    }
}
