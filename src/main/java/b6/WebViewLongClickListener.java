/*
 * Consumes every long click on the view it is set on, so no default long-press handling follows.
 */
package b6;

import android.view.View;

/** Swallows long clicks on the full-screen YouTube player (no text selection or link menu). */
public final class WebViewLongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
