/*
 * A TextView that animates between its height under the original max-lines limit and its full text
 * height. expand() records the height at the current limit, lifts the limit, measures again and
 * runs a ValueAnimator between the two heights. collapse() animates from the current height back
 * to the recorded one. Both call the registered ExpansionCallback listeners first, and hand the
 * view to anim listener classes for the per-frame and end handling. Within this class, expanded is
 * never set and animating is only ever set to true; both flags gate expand() and collapse().
 */
package com.normebex.app.ui.view;

import res.ExpandableTextViewAttrs;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

import anim.CollapseAnimatorListener;
import anim.CollapseUpdateListener;
import anim.ExpandAnimatorListener;
import anim.ExpandUpdateListener;

/**
 * A TextView that can be expanded and collapsed.
 */
public class ExpandableTextView extends AppCompatTextView {
    /**
     * Zero serves as the default style arguments, as the zero-size measure spec, and as the lower
     * bound for originalMaxLines.
     */
    private static final int DEFAULT_VALUE = 0;
    /**
     * Notified in list order before each expand or collapse animation starts.
     */
    public final ArrayList<ExpansionCallback> listeners;
    public final int originalMaxLines;
    /**
     * Holds the height measured before the line limit is lifted, which collapse() later animates
     * back to.
     */
    public int expandedHeight;
    public long animationDuration;
    public boolean expanded;
    public boolean animating;
    public TimeInterpolator expandInterpolator,
            collapseInterpolator;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs, DEFAULT_VALUE);

        TypedArray attributeArray = context.obtainStyledAttributes(
                attrs,
                ExpandableTextViewAttrs.attributes,
                DEFAULT_VALUE, DEFAULT_VALUE);
        // The duration is read from attribute index 0 and defaults to 750 ms.
        animationDuration = attributeArray.getInt(0, 750);
        attributeArray.recycle();

        // Captured once at construction; TextView reports -1 when no line limit is set, in which
        // case expand() and collapse() do nothing.
        originalMaxLines = getMaxLines();
        listeners = new ArrayList<>();

        expandInterpolator = new AccelerateDecelerateInterpolator();
        collapseInterpolator = new AccelerateDecelerateInterpolator();
    }

    /**
     * Expand this {@link ExpandableTextView}.
     */
    public final void expand() {
        if (!expanded && !animating && originalMaxLines >= DEFAULT_VALUE) {
            for (ExpansionCallback listener : listeners) {
                listener.onExpand();
            }

            // An exact width with an unspecified height measures the text's natural height at this
            // width.
            int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                    MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(DEFAULT_VALUE,
                    MeasureSpec.UNSPECIFIED);

            measure(widthSpec, heightSpec);
            // Measured while maxLines is still the original limit, so this is the collapsed
            // height.
            expandedHeight = getMeasuredHeight();

            animating = true;
            // The line limit is lifted before the second measure so the second measure gives the
            // full text height.
            setMaxLines(Integer.MAX_VALUE);
            measure(widthSpec, heightSpec);
            int nh = getMeasuredHeight();

            // Example: a 3-line limit measuring 60 px and full text measuring 200 px animate from
            // 60 to 200 over animationDuration.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(expandedHeight, nh);
            valueAnimator.addUpdateListener(new ExpandUpdateListener(ExpandableTextView.this));
            valueAnimator.addListener(new ExpandAnimatorListener(this));
            valueAnimator.setInterpolator(expandInterpolator);
            valueAnimator.setDuration(animationDuration).start();
        }
    }

    /**
     * Collapse this {@link ExpandableTextView}.
     */
    public final void collapse() {
        if (expanded && !animating && originalMaxLines >= DEFAULT_VALUE) {
            for (ExpansionCallback listener : listeners) {
                listener.onCollapse();
            }

            // Starts from the height currently on screen, so the animation begins from wherever
            // the view stands now.
            int initialHeight = getMeasuredHeight();
            animating = true;

            ValueAnimator valueAnimator = ValueAnimator.ofInt(initialHeight, expandedHeight);
            valueAnimator.addUpdateListener(new CollapseUpdateListener(this));
            valueAnimator.addListener(new CollapseAnimatorListener(this));
            valueAnimator.setInterpolator(collapseInterpolator);
            valueAnimator.setDuration(animationDuration).start();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeightMeasureSpec = heightMeasureSpec;
        // A limit of zero, collapsed and idle, forces an exact height of 0 so the view takes no
        // space.
        if (originalMaxLines == DEFAULT_VALUE && !expanded && !animating) {
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(DEFAULT_VALUE,
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }

    /**
     * Set the {@link TimeInterpolator} used when expanding and collapsing.
     *
     * @param timeInterpolator to be used for animations
     */
    public void setInterpolator(TimeInterpolator timeInterpolator) {
        // Sets the expand and collapse interpolators to the same instance.
        expandInterpolator = timeInterpolator;
        collapseInterpolator = timeInterpolator;
    }

    /* Getters and setters */
    @SuppressWarnings("unused")
    public TimeInterpolator getCollapseInterpolator() {
        return collapseInterpolator;
    }

    @SuppressWarnings("unused")
    public TimeInterpolator getExpandInterpolator() {
        return expandInterpolator;
    }

    @SuppressWarnings("unused")
    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    @SuppressWarnings("unused")
    public void setCollapseInterpolator(TimeInterpolator collapseInterpolator) {
        this.collapseInterpolator = collapseInterpolator;
    }

    @SuppressWarnings("unused")
    public void setExpandInterpolator(TimeInterpolator expandInterpolator) {
        this.expandInterpolator = expandInterpolator;
    }

    /**
     * Receives onExpand or onCollapse just before the matching animation begins, and only when the
     * guards in expand() or collapse() pass.
     */
    public interface ExpansionCallback {
        void onExpand();

        void onCollapse();
    }
}
