/*
 * Returning true consumes every long click on the view it is set on, so the view's default
 * long-press handling never runs.
 */
package fragments;

import android.view.View;

/** Swallows long clicks (the hidden search WebView offers no text selection). */
public final class LongClickBlocker implements View.OnLongClickListener {
    public final int kind;

    public LongClickBlocker(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
