/*
 * Consumes every long click on the views it is set on, so they get no further long-click handling;
 * kind only keeps a number the caller passes in.
 */
package z5;

import android.view.View;

/** Swallows long clicks; kind says which screen set it (2: the YouTube player after a load error). */
public final class SharedLongClickListener implements View.OnLongClickListener {
    public final int kind;

    public SharedLongClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
