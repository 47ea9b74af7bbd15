/*
 * Adapts one LiveData Observer to three targets, picked by kind; the target is cast to the type
 * that kind expects. Kind 1 sets up the list's error view and retry once, then switches the list
 * by the Boolean. Kind 4 passes the work list to the fragment. Kind 7 forwards the value
 * unchanged. Any other kind does nothing.
 */
package app.dispatch;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.MediatorLiveData;
import androidx.work.WorkInfo;

import com.normebex.app.R;

import app.ads.MicPostListFragment;
import app.auth.ConnectionChecker;
import app.feed.ui.EntryListFragment;
import java.util.List;

/**
 * Observer of a list's refresh outcome, chosen by {@code kind}. Kind 1 ({@link EntryListFragment},
 * its view model's refreshState): true shows the list's error view (no connection, or the feed
 * could not be read) with a retry; false brings the list back. Kind 4 ({@code MicPostListFragment},
 * its refresh work): the spinner and the error view follow the work. Kind 7 (CategoriesViewModel):
 * each page list goes on to the target MediatorLiveData.
 */
public final class FailureDispatcher implements Observer<Object> {
    public final Object target;
    public final int kind;

    public FailureDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onChanged(Object value) {
        switch (kind) {
            case 1: {
                final EntryListFragment fragment = (EntryListFragment) target;
                // The value can arrive after the view is torn down or before entryList exists;
                // both cases drop it.
                if (!fragment.isAdded() || fragment.getView() == null || fragment.entryList == null) {
                    return;
                }
                // The swipe spinner stops on both outcomes, so a pull-to-refresh never stays
                // spinning.
                if (fragment.swipeRefresh != null) fragment.swipeRefresh.setRefreshing(false);
                final View errorView = fragment.getView().findViewById(R.id.error_view);
                // The identity check attaches the error view and its retry listener only the first
                // time, or when the view was re-inflated, instead of on every change.
                if (errorView != null && fragment.entryList.errorView != errorView) {
                    fragment.entryList.setErrorView(errorView);
                    final View retry = errorView.findViewById(R.id.retry_button);
                    if (retry != null) retry.setOnClickListener(v -> fragment.onRefresh());
                }
                // Boolean.TRUE.equals treats null the same as false, so a null state brings the
                // list back.
                if (Boolean.TRUE.equals(value)) {
                    if (errorView != null) {
                        TextView message = errorView.findViewById(R.id.error_msg);
                        if (message != null) {
                            // The message depends on connectivity at the moment of failure:
                            // connected gives "feed not loaded", offline gives "no network
                            // connection".
                            message.setText(ConnectionChecker.isConnected(fragment.requireContext())
                                    ? R.string.error_msg_feed_not_loaded : R.string.error_msg_not_network_connection);
                        }
                    }
                    // For true, entryList.startLoading is called after the message is set, so the
                    // error view already shows the right text.
                    fragment.entryList.startLoading();
                } else {
                    fragment.entryList.stopLoading();
                }
                break;
            }
            case 4:
                // The Mic list's refresh work: see MicPostListFragment.onRefreshWork.
                ((MicPostListFragment) target).onRefreshWork((List<WorkInfo>) value);
                break;
            case 7:
                // CategoriesViewModel: each page list of the source goes on to its MediatorLiveData.
                ((MediatorLiveData<Object>) target).setValue(value);
                break;
            default:
                break;
        }
    }
}
