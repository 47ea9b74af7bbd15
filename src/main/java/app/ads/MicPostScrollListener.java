/*
 * Asks SearchFragment's view model for the next page of search results when its list is at the
 * bottom and idle. A page is requested only while no refresh runs, the load-more bar is hidden and
 * the list holds at least a page of items. Without a network, a toast is shown instead.
 */
package app.ads;

import app.auth.BundleConverter;
import app.auth.ConnectionChecker;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.normebex.app.R;
import com.normebex.app.model.modules.mic.ModuleMic;

public final class MicPostScrollListener extends RecyclerView.OnScrollListener {

    public final SearchFragment fragment;

    public MicPostScrollListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        // Load the next page once the list is scrolled to its end and has settled
        if (!recyclerView.canScrollVertically(1) && scrollState == 0) {
            SearchFragment f = this.fragment;
            SwipeRefreshLayout swipe = f.swipeRefreshLayout;

            boolean isRefreshing = swipe != null && swipe.isRefreshing();
            if (!isRefreshing) {
                boolean isAdVisible = f.loadMoreBar != null
                        && f.loadMoreBar.getVisibility() == View.VISIBLE;
                if (!isAdVisible && recyclerView.getAdapter() != null) {
                    int itemCount = recyclerView.getAdapter().getItemCount();

                    ModuleMic config = BundleConverter.getModuleMic(f.requireContext());
                    // A page is the module's postPerPage when it is at least 15, else 15: with
                    // postPerPage 10 and 12 rows nothing loads, and with postPerPage 20 and 20
                    // rows the next page is requested.
                    int perPage = 15;
                    if (config != null && config.postPerPage >= 15) {
                        perPage = config.postPerPage;
                    }

                    if (itemCount >= perPage && f.viewModel != null && f.searchArgs != null) {
                        if (ConnectionChecker.isNetworkAvailable(f.requireContext())) {
                            f.viewModel.loadMore(f.searchArgs);
                        } else {
                            String msg = f.getString(R.string.error_msg_not_network_connection);
                            Toast.makeText(f.requireContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }
}
