/*
 * Holds a target and a kind; only kind 4 does anything, and its target must be a
 * MubPostSearchFragment.
 */
package listeners;

import android.view.View;

import fragments.MubPostSearchFragment;

/** Click listener chosen by {@code kind}. Kind 4: the Mub search's retry button runs the last query again. */
public final class ViewClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ViewClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 4: {
                MubPostSearchFragment fragment = (MubPostSearchFragment) target;
                // Reads searchQuery when the click happens, so the retry uses the fragment's
                // latest query, not the one present when the listener was made.
                MubPostSearchFragment.runSearch(fragment, fragment.searchQuery);
                break;
            }
            default:
                break;
        }
    }
}
