/*
 * On any focus change of the search field, copies the current query into the fragment and hides
 * the suggestions; on gaining focus it also blanks the web view and stops the posts loader.
 */
package app.muv.ui;

import android.view.View;

public final class SearchFocusListener implements View.OnFocusChangeListener {

    public final PostSearchFragment fragment;

    public SearchFocusListener(PostSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        try {
            // A failure reading the query, such as a null searchView, is swallowed and leaves
            // queryText unchanged.
            fragment.queryText = fragment.searchView.getQuery().toString();
        }
        catch (Exception ignored) {}
        fragment.suggestionsView.setVisibility(View.GONE);
        if (hasFocus) {
            try {
                if (fragment.webView != null) {
                    fragment.webView.loadUrl("about:blank");
                }
            }
            catch (Exception ignored) {}
            fragment.postsLoader.stop();
        }
    }
}
