/*
 * Consumes every long press by returning true, so the view runs no default long-press handling.
 */
package base;

import android.view.View;

/** Swallows long clicks on a web view whose page failed to load (no selection or context menu). */
public final class LongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
