package fragments;

import androidx.fragment.app.Fragment;

import app.premium.dialog.LoadingListFragment;

/**
 * Base of a paged post list whose load-more work is observed by new ResultDispatcher2(fragment, 5).
 */
public abstract class PostPageFragment extends Fragment implements LoadingListFragment {

    public static final int INITIAL_OFFSET = 0;
}
