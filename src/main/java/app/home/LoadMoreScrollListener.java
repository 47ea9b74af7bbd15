/*
 * Starts loading the next page of a MavListFragment's list when the user stops scrolling at the
 * bottom. It acts only on the idle transition and skips while a swipe refresh or the load-more bar
 * is showing. The list must also hold at least one full page, so a short first page never asks for
 * more. With a network connection it asks the fragment's view model to load more; without one it
 * shows a toast.
 */
package app.home;

import app.auth.BundleConverter;
import app.auth.ConnectionChecker;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.normebex.app.R;
import com.normebex.app.model.modules.mav.SubModuleMav;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    public final MavListFragment fragment;

    public LoadMoreScrollListener(MavListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // canScrollVertically(1) is false once the list cannot move further down, which means the
        // bottom is reached.
        if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
            boolean isRefreshing = this.fragment.swipeRefreshLayout != null && this.fragment.swipeRefreshLayout.isRefreshing();
            if (!isRefreshing && !(this.fragment.loadMoreBar != null &&
                    this.fragment.loadMoreBar.getVisibility() == View.VISIBLE)) {

                if (recyclerView.getAdapter() == null) return;
                int count = recyclerView.getAdapter().getItemCount();
                SubModuleMav module = BundleConverter.getSubModuleMav(this.fragment.requireContext());
                // The page size defaults to 15 and is raised to the module's postPerPage only when
                // that is at least 15. For example, postPerPage 10 keeps 15, so 12 items load
                // nothing more, while postPerPage 20 with 20 items does load more.
                int postPerPage = 15;
                if (module != null && module.postPerPage >= postPerPage) {
                    postPerPage = module.postPerPage;
                }
                if (count < postPerPage) return;
                if (this.fragment.viewModel != null && this.fragment.errorView != null) {
                    if (ConnectionChecker.isConnected(this.fragment.requireContext())) {
                        this.fragment.viewModel.loadMore(this.fragment.errorView);
                    } else {
                        String msg = this.fragment.getString(R.string.error_msg_not_network_connection);
                        Toast.makeText(this.fragment.requireContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
