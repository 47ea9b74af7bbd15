package fragments;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.normebex.app.ui.view.RecyclerEmptyErrorView;

/**
 * Base of a refreshable list whose refresh work is observed by new ResultDispatcher2(fragment, 6):
 * the observer drives the refresh spinner, and on failure the list's error view and its
 * error_msg text. A subclass binds these views in onViewCreated.
 */
public abstract class RecyclerListFragment extends Fragment {

    public static final int INITIAL_OFFSET = 0;

    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerEmptyErrorView recyclerView;
    public View errorView;
}
