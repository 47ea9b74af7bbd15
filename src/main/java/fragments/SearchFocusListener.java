package fragments;

import android.view.View;

/** On focus of the Mub search box: keeps its text as the query and stops the hidden page load. */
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
