/*
 * Scroll listener that asks the mic post list to fetch its next page once the list comes to rest
 * at its bottom. It checks the fragment's refresh spinner and load-more progress so that requests
 * don't stack. It works out the size of a full page from the mic module settings. It then hands
 * the request to the fragment's view model only when the device is online, and shows a short toast
 * when it is offline.
 */
package app.ads;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.BundleConverter;
import app.auth.ConnectionChecker;

import com.normebex.app.R;
import com.normebex.app.model.modules.mic.ModuleMic;

public final class MicListLoadMoreListener extends RecyclerView.OnScrollListener {

    public final MicPostListFragment fragment;

    public MicListLoadMoreListener(MicPostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only continue when scrolled to the bottom and the scroll is idle
        if (recyclerView.canScrollVertically(1) || newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        // Prevent load if already loading
        boolean isRefreshing = fragment.swipeRefresh != null && fragment.swipeRefresh.isRefreshing();
        boolean isLoadingMore = fragment.loadMoreProgress != null && fragment.loadMoreProgress.getVisibility() == View.VISIBLE;

        if (isRefreshing || isLoadingMore || recyclerView.getAdapter() == null) {
            return;
        }
        // Trigger load more if scrolled to the bottom
        int itemCount = recyclerView.getAdapter().getItemCount();
        ModuleMic moduleMic = BundleConverter.getModuleMic(fragment.requireContext());
        // A page is postPerPage but never fewer than 15. A setting of 10, or no module at all,
        // gives 15, and a setting of 20 gives 20.
        int perPage = moduleMic != null && moduleMic.postPerPage >= 15 ? moduleMic.postPerPage : 15;

        // A list holding fewer items than one page is not extended: with perPage 15, a list of 14
        // items stops here.
        if (itemCount >= perPage && fragment.viewModel != null && fragment.moduleArgs != null) {
            // Check network connectivity before load
            if (ConnectionChecker.isConnected(fragment.requireContext())) {
                fragment.viewModel.enqueueLoadMore(fragment.moduleArgs);
            } else {
                Toast.makeText(fragment.requireContext(), fragment.getString(R.string.error_msg_not_network_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
