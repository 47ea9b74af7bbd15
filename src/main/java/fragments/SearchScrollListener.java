/*
 * Reacts only when scrolling has stopped at the bottom of a non-empty list. It then asks the
 * fragment's search view model for the next page, or shows a toast when there is no connection.
 */
package fragments;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.normebex.app.R;

import app.auth.ConnectionChecker;

/** At the settled end of the Mub hits, asks for the next page (online only). */
public final class SearchScrollListener extends RecyclerView.OnScrollListener {
    public final MubPostSearchFragment fragment;

    public SearchScrollListener(MubPostSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // canScrollVertically(1) false means the bottom edge is reached. Requiring the idle state
        // too makes a fling past the end wait until it settles.
        if (recyclerView.canScrollVertically(1) || newState != RecyclerView.SCROLL_STATE_IDLE) return;
        if (fragment.searchViewModel == null || recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0) return;
        // A visible load-more bar means a page request is already running, so repeated triggers
        // are dropped.
        if (fragment.loadMoreBar != null && fragment.loadMoreBar.getVisibility() == View.VISIBLE) return;
        if (ConnectionChecker.isConnected(fragment.requireContext())) {
            fragment.searchViewModel.loadMore();
        } else {
            Toast.makeText(fragment.requireContext(), R.string.error_msg_not_network_connection, Toast.LENGTH_SHORT).show();
        }
    }
}
