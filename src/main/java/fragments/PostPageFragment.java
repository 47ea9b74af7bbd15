/*
 * Gives paged list screens the two load-more hooks of LoadingListFragment by showing or hiding
 * loadMoreBar. Subclasses assign the bar, and until they do both hooks do nothing.
 */
package fragments;

import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.premium.dialog.LoadingListFragment;

/**
 * Base of a paged post list with a load-more bar (the Mic search, app.ads.SearchFragment): its
 * load-more work is observed by new ResultDispatcher2(fragment, 5), which shows the bar while the
 * next page is asked for.
 */
public abstract class PostPageFragment extends Fragment implements LoadingListFragment {

    public static final int INITIAL_OFFSET = 0;

    public ProgressBar loadMoreBar;

    @Override
    public void showLoadingMore() {
        if (loadMoreBar != null) loadMoreBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingMore() {
        if (loadMoreBar != null) loadMoreBar.setVisibility(View.GONE);
    }
}
