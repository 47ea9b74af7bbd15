/*
 * Copies a search fragment's query from its search view on every focus change and shows the search
 * helper when the view gains focus. Type 0 targets EntrySearchFragment; any other value targets
 * AdSearchFragment, which also hides its suggestion list.
 */
package app.feed.ui;

import android.view.View;

import androidx.annotation.NonNull;

import app.ads.AdSearchFragment;

public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final int type;
    @NonNull public final androidx.fragment.app.Fragment fragment;
    public SearchFocusListener(int type, @NonNull androidx.fragment.app.Fragment fragment) {
        this.type = type;
        this.fragment = fragment;
    }
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (type) {
            case 0:
                final EntrySearchFragment f = (EntrySearchFragment) fragment;
                try {
                    // If reading the query fails, the previous query value is kept.
                    f.query = f.searchView.getQuery().toString();
                } catch (Exception ignored) {}
                if (hasFocus) {
                    f.searchHelper.show();
                }
                break;
            default:
                final AdSearchFragment f1 = (AdSearchFragment) fragment;
                try {
                    f1.query = f1.searchView.getQuery().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Suggestions are hidden both when focus is gained and when it is lost.
                f1.suggestionList.setVisibility(View.GONE);
                if (hasFocus) {
                    f1.searchHelper.show();
                }
        }
    }
}
