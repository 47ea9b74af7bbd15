/*
 * Loads another page of search results when the list has been scrolled to the bottom and has come
 * to rest. No load starts while the loading or error view is visible, or when the list holds less
 * than one full page. If the device is offline, a toast appears instead of a load.
 */
package app.muv.ui;

import app.auth.BundleConverter;
import app.auth.ConnectionChecker;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.normebex.app.R;
import com.normebex.app.model.modules.muv.ModuleMuv;

public final class ScrollLoadMoreListener extends RecyclerView.OnScrollListener {


    public final PostSearchFragment fragment;

    public ScrollLoadMoreListener(PostSearchFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
        // canScrollVertically(1) being false means the bottom has been reached, and the state must
        // be idle. A null loading or error view counts as hidden.
        if (!recyclerView.canScrollVertically(1)
                && i == RecyclerView.SCROLL_STATE_IDLE
                && (fragment.loadingView == null || fragment.loadingView.getVisibility() != View.VISIBLE)
                && (fragment.errorView == null || fragment.errorView.getVisibility() != View.VISIBLE)
        ) {
            if (recyclerView.getAdapter() != null) {
                int itemCount = recyclerView.getAdapter().getItemCount();
                ModuleMuv module = BundleConverter.getModuleMuv(fragment.requireContext());
                int perPage = 15;

                // The page size defaults to 15, and the module's value is used only when it is at
                // least 15. Example: postPerPage 10 gives 15, and 30 gives 30.
                if (module != null && module.postPerPage >= 15) {
                    perPage = module.postPerPage;
                }
                // Example: with a page size of 15, 12 items means a short first page, so no load
                // starts; 15 or more items asks the loader for its currentPage.
                if (itemCount >= perPage) {
                    if (fragment.postsLoader != null) {
                        if (ConnectionChecker.isConnected(fragment.requireContext())) {
                            fragment.postsLoader.loadPage(fragment.postsLoader.currentPage);
                        } else {
                            Toast.makeText(fragment.requireContext(), fragment.getString(R.string.error_msg_not_network_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }
}
