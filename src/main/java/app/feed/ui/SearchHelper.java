/*
 * Shows or hides the soft keyboard for one search view through the system InputMethodManager; a
 * null view makes both calls return without doing anything.
 */
package app.feed.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Brings up the keyboard for a search box that took the focus. */
public final class SearchHelper {
    public final View searchBox;

    public SearchHelper(View searchBox) {
        this.searchBox = searchBox;
    }

    public void show() {
        if (searchBox == null) return;
        InputMethodManager imm = (InputMethodManager) searchBox.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Targets the focused child, such as a SearchView's text field, when there is one,
            // since the input method serves the view that has focus; otherwise the box itself.
            imm.showSoftInput(searchBox.findFocus() != null ? searchBox.findFocus() : searchBox,
                    InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hide() {
        if (searchBox == null) return;
        InputMethodManager imm = (InputMethodManager) searchBox.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding goes by window token, so the keyboard closes for that whole window; flags 0
            // adds no conditions.
            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        }
    }
}
