package app.premium.dialog;

import androidx.fragment.app.Fragment;

/**
 * Base of a post list whose load-more work is observed by new ResultDispatcher2(fragment, 2).
 */
public abstract class PostListFragment extends Fragment implements LoadingListFragment {

    public static final int INITIAL_OFFSET = 0;
}
