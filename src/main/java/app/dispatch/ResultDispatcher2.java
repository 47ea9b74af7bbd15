/*
 * Bridges several callback interfaces to one target object fixed at construction, with kind
 * choosing how onChanged treats it. For kinds 2 to 6, onChanged takes a WorkInfo list, looks only
 * at its first entry and switches a fragment's load-more bar, refresh spinner or error view
 * between the running and finished states; any other kind copies the value into a MutableLiveData.
 * onConfigureTab names tabs from a List target, then copies a task's outcome into a
 * TaskCompletionSource target, and onConnectionStateChanged notifies a NetworkStateMonitor target.
 * Because target is untyped, each method works only when the object given matches its cast.
 */
package app.dispatch;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import com.normebex.app.R;
import com.normebex.app.ui.view.AutoFitStagGridRecyclerView;
import com.normebex.app.ui.view.RecyclerEmptyErrorView;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.smaato.sdk.core.network.ConnectionStatusWatcher;
import com.smaato.sdk.core.network.NetworkStateMonitor;

import java.util.List;
import java.util.concurrent.ExecutorService;

import app.auth.NetworkUtils;
import app.premium.dialog.LoadingListFragment;
import app.ads.PostListFragment;
import app.home.MavListFragment;
import app.ads.SearchFragment;
import fragments.PostPageFragment;

import org.json.JSONException;

public final class ResultDispatcher2 implements TabLayoutMediator.TabConfigurationStrategy, Observer, Continuation, ConnectionStatusWatcher.Callback {
    public final int kind;
    /**
     * Never reassigned; its runtime type must match the cast of whichever method is invoked, or
     * that method throws ClassCastException.
     */
    public final Object target;

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (kind) {
            case 2:
                LoadingListFragment postListFragment = (PostListFragment) target;
                List<WorkInfo> list = (List) obj;
                int i = PostListFragment.INITIAL_OFFSET;
                postListFragment.getClass();
                // A null or empty list changes nothing, and only the first WorkInfo is consulted
                // even when several are listed.
                if (list == null || list.isEmpty()) {
                    return;
                }
                WorkInfo status = list.get(0);
                // Any non-terminal state shows the load-more indicator; succeeded, failed or
                // cancelled work hides it.
                if (!status.getState().isFinished()) {
                    postListFragment.showLoadingMore();
                    return;
                } else {
                    postListFragment.hideLoadingMore();
                    return;
                }
            case 3:
                MavListFragment categoryListFragment = (MavListFragment) target;
                List<WorkInfo> list2 = (List) obj;
                categoryListFragment.getClass();
                if (list2 == null || list2.isEmpty()) {
                    return;
                }
                WorkInfo status2 = list2.get(0);
                if (!status2.getState().isFinished()) {
                    View loadMoreBar = categoryListFragment.loadMoreBar;
                    if (loadMoreBar != null) {
                        // 0 is View.VISIBLE and 8 below is View.GONE; a null loadMoreBar is
                        // skipped in both branches.
                        loadMoreBar.setVisibility(0);
                    }
                    return;
                }
                View loadMoreBar2 = categoryListFragment.loadMoreBar;
                if (loadMoreBar2 != null) {
                    loadMoreBar2.setVisibility(8);
                }
                return;
            case 4:
                SearchFragment searchFragment = (SearchFragment) target;
                List<WorkInfo> list3 = (List) obj;
                int i3 = SearchFragment.INITIAL_OFFSET;
                searchFragment.getClass();
                if (list3 == null || list3.isEmpty()) {
                    return;
                }
                WorkInfo status3 = list3.get(0);
                boolean finished3 = status3.getState().isFinished();
                // A missing is_has_failed key reads as false, so only output that sets it to true
                // takes the error path once the work has finished.
                boolean failed3 = status3.getOutputData().getBoolean("is_has_failed", false);
                if (!finished3) {
                    SwipeRefreshLayout swipeRefreshLayout = searchFragment.swipeRefreshLayout;
                    // The isRefreshing check avoids re-posting the spinner on every update.
                    // Because the stop below waits 250 ms and this start only 150 ms, work that
                    // finishes right after starting still ends with the spinner off.
                    if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.postOnAnimationDelayed(() -> swipeRefreshLayout.setRefreshing(true), 150L);
                    }
                    return;
                }
                View refreshView = searchFragment.swipeRefreshLayout;
                if (refreshView != null) {
                    // The lambda reads swipeRefreshLayout again when it runs, not the value
                    // checked here.
                    refreshView.postOnAnimationDelayed(() -> searchFragment.swipeRefreshLayout.setRefreshing(false), 250L);
                }
                AutoFitStagGridRecyclerView autoFitStagGridRecyclerView = searchFragment.recyclerView;
                if (autoFitStagGridRecyclerView != null) {
                    if (failed3) {
                        // The flag is set first so that the three update calls that follow see it.
                        autoFitStagGridRecyclerView.loading = true;
                        autoFitStagGridRecyclerView.updateErrorView();
                        autoFitStagGridRecyclerView.updateEmptyView();
                        autoFitStagGridRecyclerView.updateRecommendedTitleView();
                        View errorView = searchFragment.errorView;
                        if (errorView != null) {
                            TextView textView = (TextView) errorView.findViewById(R.id.error_msg);
                            // Connectivity is checked when the result arrives, choosing the
                            // no-network text over the generic error text.
                            if (!NetworkUtils.isConnected(searchFragment.requireContext())) {
                                textView.setText(searchFragment.getString(R.string.error_msg_not_network_connection));
                                return;
                            } else {
                                textView.setText(searchFragment.getString(R.string.error));
                                return;
                            }
                        }
                        return;
                    }
                    // A finished run without the failure flag ends the recycler's loading state;
                    // with no recycler, only the spinner is updated.
                    autoFitStagGridRecyclerView.stopLoading();
                    return;
                }
                return;
            case 5:
                LoadingListFragment postPageFragment = (PostPageFragment) target;
                List<WorkInfo> list4 = (List) obj;
                int i4 = PostPageFragment.INITIAL_OFFSET;
                postPageFragment.getClass();
                if (list4 == null || list4.isEmpty()) {
                    return;
                }
                WorkInfo status4 = list4.get(0);
                if (!status4.getState().isFinished()) {
                    postPageFragment.showLoadingMore();
                    return;
                } else {
                    postPageFragment.hideLoadingMore();
                    return;
                }
            case 6:
                MavListFragment recyclerListFragment = (MavListFragment) target;
                List<WorkInfo> list5 = (List) obj;
                recyclerListFragment.getClass();
                if (list5 == null || list5.isEmpty()) {
                    return;
                }
                WorkInfo status5 = list5.get(0);
                boolean finished5 = status5.getState().isFinished();
                boolean failed5 = status5.getOutputData().getBoolean("is_has_failed", false);
                if (!finished5) {
                    SwipeRefreshLayout swipeRefreshLayout2 = recyclerListFragment.swipeRefreshLayout;
                    if (swipeRefreshLayout2 != null && !swipeRefreshLayout2.isRefreshing()) {
                        swipeRefreshLayout2.postOnAnimationDelayed(() -> swipeRefreshLayout2.setRefreshing(true), 150L);
                    }
                    return;
                }
                View refreshView2 = recyclerListFragment.swipeRefreshLayout;
                if (refreshView2 != null) {
                    refreshView2.postOnAnimationDelayed(() -> recyclerListFragment.swipeRefreshLayout.setRefreshing(false), 250L);
                }
                RecyclerEmptyErrorView recyclerEmptyErrorView = recyclerListFragment.listView;
                if (recyclerEmptyErrorView != null) {
                    if (failed5) {
                        // Same failure path as kind 4, plus updateLoadingView for this view type.
                        recyclerEmptyErrorView.loading = true;
                        recyclerEmptyErrorView.updateErrorView();
                        recyclerEmptyErrorView.updateEmptyView();
                        recyclerEmptyErrorView.updateLoadingView();
                        recyclerEmptyErrorView.updateRecommendedTitleView();
                        View errorView2 = recyclerListFragment.errorView;
                        if (errorView2 != null) {
                            TextView textView2 = (TextView) errorView2.findViewById(R.id.error_msg);
                            if (!NetworkUtils.isConnected(recyclerListFragment.requireContext())) {
                                textView2.setText(recyclerListFragment.getString(R.string.error_msg_not_network_connection));
                                return;
                            } else {
                                textView2.setText(recyclerListFragment.getString(R.string.error));
                                return;
                            }
                        }
                        return;
                    }
                    recyclerEmptyErrorView.stopLoading();
                    return;
                }
                return;
            default:
                ((MutableLiveData) target).setValue(obj);
                return;
        }
    }

    @Override // TabLayoutMediator.TabConfigurationStrategy
    public final void onConfigureTab(TabLayout.Tab tab, int i) {
        // Tab i takes the element at index i, which must be a CharSequence; a list shorter than
        // the tab count throws IndexOutOfBoundsException.
        tab.setText((CharSequence) ((List) this.target).get(i));
    }

    public ResultDispatcher2(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        int i = this.kind;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.target;
        // Success forwards the result, even a null one, and a failed task forwards its exception.
        // A cancelled task has no exception, so the source is left incomplete. The source must not
        // be completed elsewhere, since setResult and setException throw on a second completion.
        if (task.isSuccessful()) {
            taskCompletionSource.setResult(task.getResult());
            return null;
        } else if (task.getException() != null) {
            taskCompletionSource.setException(task.getException());
            return null;
        } else {
            return null;
        }
    }

    @Override // com.smaato.sdk.core.network.ConnectionStatusWatcher.Callback
    public final void onConnectionStateChanged() {
        // Passes the monitor to the static NetworkStateMonitor.c; nothing about the new state is
        // passed along.
        NetworkStateMonitor.c((NetworkStateMonitor) this.target);
    }
}
