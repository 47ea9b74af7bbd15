/*
 * Acts only when the box gains focus. Losing focus leaves any load running, and a null web view is
 * skipped.
 */
package fragments;

import android.view.View;

/** On focus of the Mub search box: stops the hidden page load (a new query is about to come). */
public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final MubPostSearchFragment fragment;

    public SearchFocusListener(MubPostSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) return;
        if (fragment.webView != null) fragment.webView.stopLoading();
    }
}
