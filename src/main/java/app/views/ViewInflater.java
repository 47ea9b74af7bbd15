/*
 * Inflates layouts with the LayoutInflater of any view's context, so callers need a view rather
 * than a Context. It cannot be instantiated.
 */
package app.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates a layout with the LayoutInflater of a view's context.
 */
public final class ViewInflater {

    private ViewInflater() {}

    /** Inflates {@code layoutId} with the inflater of {@code contextView}'s context. */
    public static View inflate(View contextView, int layoutId, ViewGroup root, boolean attachToRoot) {
        // contextView is used only for its context. root and attachToRoot keep LayoutInflater's
        // meaning: with attachToRoot false, root only supplies layout parameters.
        return LayoutInflater.from(contextView.getContext()).inflate(layoutId, root, attachToRoot);
    }
}
