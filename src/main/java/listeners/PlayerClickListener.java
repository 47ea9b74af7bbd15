/*
 * Holds a target and a kind chosen at construction; a click acts according to the kind.
 */
package listeners;

import android.view.View;

import app.base.AppContext;

/** Click listener of the Mic and Mub ExoPlayer screens; kind 1 (the save button) saves or unsaves the post. */
public class PlayerClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public PlayerClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Only kind 1 acts, and its target must be an AppContext; every other kind ignores the
        // click.
        if (kind == 1) {
            ((AppContext) target).toggleSaved();
        }
    }
}
