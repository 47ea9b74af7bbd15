/*
 * Routes LiveData results and listener events to a target object, with the kind field choosing
 * both the target's expected type and the handling. For most kinds, onChanged receives a list of
 * job statuses and reads only the first. It then toggles that screen's progress, message, grid or
 * error views from the job's finished state and output flags. Kind 5 instead feeds paged results
 * into an adapter. invoke forwards either media or device details to a player listener. Both
 * fields are final, so one instance always takes the same branch.
 */
package app.dispatch;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.auth.ConnectionChecker;
import app.home.HomeFeedFragment;
import app.home.HomeSearchFragment;
import app.home.NewsListFragment;
import app.muv.ui.PostSearchFragment;

import com.normebex.app.R;
import com.normebex.app.service.modules.muv.MuvPostSearchWebWorker;
import com.normebex.app.ui.view.AutoFitGridRecyclerView;

import java.util.HashMap;
import java.util.List;

import mediautil.ListenerGroup;
import tasks.ShowBannerTask;

public final class ResultDispatcher3 implements ListenerGroup.Event, Observer {
    /**
     * Selects the branch in both callbacks. target is cast to that branch's type at call time, so
     * a mismatched pair fails with ClassCastException only when the callback fires.
     */
    public final int kind;
    public final Object target;

    public ResultDispatcher3(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object result) {
        // Only kinds 2 to 5 have their own cases; every other value, including 0 and 1, lands in
        // default and treats target as a PostSearchFragment.
        switch (this.kind) {
            case 2:
                final HomeFeedFragment feedFragment = (HomeFeedFragment) this.target;
                List list = (List) result;
                // A null or empty status list is ignored; entries beyond the first are never read.
                if (list == null || list.isEmpty()) {
                    return;
                }
                jobs.JobStatus status = (jobs.JobStatus) list.get(0);
                boolean finished = status.state.isFinished();
                // Output data is read even before the job finishes; a missing key yields false.
                boolean failed = status.outputData.getBoolean("is_has_failed", false);
                if (!finished) {
                    SwipeRefreshLayout swipeRefreshLayout = feedFragment.swipeRefresh;
                    // While the job runs, the refresh layout gets a ShowBannerTask after 150 ms
                    // unless its c flag is already set, and the grid keeps showing its list.
                    if (swipeRefreshLayout != null && !swipeRefreshLayout.c) {
                        swipeRefreshLayout.postOnAnimationDelayed(new ShowBannerTask(feedFragment, 4), 150L);
                    }
                    AutoFitGridRecyclerView autoFitGridRecyclerView = feedFragment.gridView;
                    if (autoFitGridRecyclerView != null) {
                        autoFitGridRecyclerView.showList();
                        return;
                    }
                    return;
                }
                final View view = feedFragment.swipeRefresh;
                if (view != null) {
                    // Once finished, a RefreshEndTask is posted after 250 ms. The grid then shows
                    // either its list or, when the job reported failure, its error state.
                    view.postOnAnimationDelayed(new callbacks.RefreshEndTask(feedFragment, 10), 250L);
                }
                AutoFitGridRecyclerView autoFitGridRecyclerView2 = feedFragment.gridView;
                if (autoFitGridRecyclerView2 != null) {
                    if (!failed) {
                        autoFitGridRecyclerView2.showList();
                        return;
                    }
                    autoFitGridRecyclerView2.showError();
                    View view2 = feedFragment.errorView;
                    if (view2 != null) {
                        TextView textView = (TextView) view2.findViewById(R.ViewIds.error_msg);
                        Context context = feedFragment.e0();
                        // The error text depends on connectivity at the moment of delivery: the
                        // no-connection message when offline, the generic error otherwise.
                        if (!ConnectionChecker.isNetworkAvailable(context)) {
                            textView.setText(feedFragment.B(R.string.error_msg_not_network_connection));
                            return;
                        } else {
                            textView.setText(feedFragment.B(R.string.error));
                            return;
                        }
                    }
                    return;
                }
                return;
            case 3:
                final NewsListFragment newsListFragment = (NewsListFragment) this.target;
                List list2 = (List) result;
                if (list2 == null || list2.isEmpty()) {
                    return;
                }
                // The loading view is GONE (8) once the first job is finished and VISIBLE (0)
                // while it is not.
                if (((jobs.JobStatus) list2.get(0)).state.isFinished()) {
                    View view3 = newsListFragment.loadingView;
                    if (view3 != null) {
                        view3.setVisibility(8);
                        return;
                    }
                    return;
                }
                View view4 = newsListFragment.loadingView;
                if (view4 != null) {
                    view4.setVisibility(0);
                    return;
                }
                return;
            case 4:
                final HomeSearchFragment searchFragment = (HomeSearchFragment) this.target;
                List list3 = (List) result;
                if (list3 == null || list3.isEmpty()) {
                    return;
                }
                jobs.JobStatus status2 = (jobs.JobStatus) list3.get(0);
                boolean finished2 = status2.state.isFinished();
                androidx.work.Data outputData = status2.outputData;
                // Both flags default to false, so a finished job without them counts as a plain
                // success.
                boolean noResults = outputData.getBoolean("no_results_found", false);
                boolean failed2 = outputData.getBoolean("is_has_failed", false);
                if (finished2) {
                    View view5 = searchFragment.progressView;
                    if (view5 != null) {
                        view5.setVisibility(8);
                    }
                    // A finished success with neither flag only hides progress; the message view
                    // keeps whatever visibility it had.
                    if (noResults || failed2) {
                        searchFragment.messageView.setVisibility(0);
                        final TextView textView2 = (TextView) searchFragment.messageView.findViewById(R.ViewIds.msg_1);
                        final TextView textView3 = (TextView) searchFragment.messageView.findViewById(R.ViewIds.msg_2);
                        Button button = (Button) searchFragment.messageView.findViewById(R.ViewIds.retrySearchButton);
                        // Failure wins over no-results. The second line goes INVISIBLE (4),
                        // keeping its space, and the retry button appears; the first line's text
                        // is chosen by connectivity.
                        if (failed2) {
                            textView3.setVisibility(4);
                            button.setVisibility(0);
                            if (ConnectionChecker.isNetworkAvailable(searchFragment.e0())) {
                                textView2.setText(searchFragment.B(R.string.error));
                                return;
                            } else {
                                textView2.setText(searchFragment.B(R.string.error_msg_not_network_connection));
                                return;
                            }
                        }
                        // No results: both lines show hint text and the retry button is GONE.
                        textView2.setText(searchFragment.B(R.string.search_no_results));
                        textView3.setText(searchFragment.B(R.string.search_try_different_keywords));
                        textView3.setVisibility(0);
                        button.setVisibility(8);
                        return;
                    }
                    return;
                }
                // While the search runs, the message view is hidden and progress is shown.
                searchFragment.messageView.setVisibility(8);
                View view7 = searchFragment.progressView;
                if (view7 != null) {
                    view7.setVisibility(0);
                    return;
                }
                return;
            case 5:
                final postsearch.SearchFeedFragment searchFeedFragment = (postsearch.SearchFeedFragment) this.target;
                paging.PagedResults pagedResults = (paging.PagedResults) result;
                // Kind 5 receives paged results, not a status list; null results or a missing
                // adapter are skipped.
                if (pagedResults == null) {
                    return;
                } else {
                    adapters.PostsAdapter postsAdapter = searchFeedFragment.adapter;
                    if (postsAdapter != null) {
                        postsAdapter.differ.submit(pagedResults);
                        return;
                    }
                    return;
                }
            default:
                PostSearchFragment postSearchFragment = (PostSearchFragment) this.target;
                List list4 = (List) result;
                if (list4 == null || list4.isEmpty()) {
                    return;
                }
                jobs.JobStatus searchStatus = (jobs.JobStatus) list4.get(0);
                boolean searchFinished = searchStatus.state.isFinished();
                androidx.work.Data searchOutput = searchStatus.outputData;
                // The flags are stored on the fragment. While the job is unfinished they are
                // forced back to false, so only a finished job's flags stay set.
                postSearchFragment.noResultsFound = searchOutput.getBoolean("no_results_found", false);
                postSearchFragment.hasFailed = searchOutput.getBoolean("is_has_failed", false);
                if (!searchFinished) {
                    postSearchFragment.messageView.setVisibility(8);
                    postSearchFragment.noResultsFound = false;
                    postSearchFragment.hasFailed = false;
                    View view8 = postSearchFragment.progressView;
                    if (view8 != null) {
                        view8.setVisibility(0);
                        return;
                    }
                    return;
                }
                View view9 = postSearchFragment.progressView;
                if (view9 != null) {
                    // A finished search only hides progress here; this branch does not touch the
                    // message view.
                    view9.setVisibility(8);
                }
                return;
        }
    }

    @Override // mediautil.ListenerGroup.Event
    public final void invoke(Object listener) {
        // Kind 0 expects a MediaDetails target and calls onMediaDetailsChanged; any other kind
        // casts target to DeviceDetails and calls onDeviceDetailsChanged.
        switch (this.kind) {
            case 0:
                mediacore.MediaDetails mediaDetails = (mediacore.MediaDetails) this.target;
                ((mediacore.Player.Listener) listener).onMediaDetailsChanged(mediaDetails);
                return;
            default:
                mediacore.DeviceDetails deviceDetails = (mediacore.DeviceDetails) this.target;
                ((mediacore.Player.Listener) listener).onDeviceDetailsChanged(deviceDetails);
                return;
        }
    }
}
