/*
 * On each focus change of the search field, saves its current query into the fragment, hides the
 * results view, and refreshes the results helper when focus is gained.
 */
package app.home;

import android.view.View;

import androidx.annotation.NonNull;

public final class SearchFocusListener implements View.OnFocusChangeListener {

    public final SearchFragment owner;

    public SearchFocusListener(@NonNull SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        try {
            owner.queryText = owner.searchView.getQuery().toString();
        } catch (Exception ignored) {
        }

        owner.resultsView.setVisibility(View.GONE);
        if (hasFocus) {
            owner.resultsHelper.refresh();
        }
    }
}
