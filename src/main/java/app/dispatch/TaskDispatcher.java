/*
 * Dispatches LiveData updates and a task-completion callback to one target fixed at construction,
 * with kind choosing the handling in onChanged. Kinds 2, 4, 6 and 7 receive a WorkInfo list and,
 * from its first entry, toggle a fragment's load-more indicator or its refresh spinner and error
 * view. Kinds 3, 5 and 8 receive a PagedList and hand it to the fragment's adapter, and other
 * kinds copy the value into a MutableLiveData. onComplete expects a Context target and acts only
 * when the task succeeded.
 */
package app.dispatch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import com.normebex.app.R;
import com.normebex.app.ui.view.AutoFitStagGridRecyclerView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.auth.ConnectionChecker;
import app.adapter.PostBundleAdapter;
import app.adapters.PostAdapter;
import app.home.SearchFragment;
import app.ads.PostListFragment;
import app.premium.dialog.LoadingListFragment;
import app.home.RelatedPostsFragment;
import app.home.MavRecentFragment;
import app.ads.MicPostListFragment;
import app.muv.ui.PostSearchFragment;
import app.muv.MuvFragment;

public final class TaskDispatcher implements Observer, OnCompleteListener {
    /**
     * Chooses the branch in onChanged only; onComplete ignores it and always casts target to
     * Context.
     */
    public final int kind;
    public final Object target;

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 2:
                PostListFragment feedListFragment = (PostListFragment) this.target;
                List<WorkInfo> list = (List) obj;
                int i = PostListFragment.INITIAL_OFFSET;
                feedListFragment.getClass();
                if (list == null || list.isEmpty()) {
                    return;
                }
                // Only the first WorkInfo counts; null or empty lists leave the footer as it is,
                // and any unfinished state shows it.
                WorkInfo status = list.get(0);
                if (!status.getState().isFinished()) {
                    feedListFragment.showLoadingMore();
                    return;
                } else {
                    feedListFragment.hideLoadingMore();
                    return;
                }
            case 3:
                RelatedPostsFragment categoryPagingFragment = (RelatedPostsFragment) this.target;
                // A null PagedList is ignored rather than clearing the adapter, so the adapter
                // keeps its previous list; a null adapter also drops the update.
                PagedList value = (PagedList) obj;
                if (value == null) {
                    categoryPagingFragment.getClass();
                    return;
                }
                PostAdapter postAdapter = categoryPagingFragment.adapter;
                if (postAdapter != null) {
                    postAdapter.differ.submitList(value);
                    return;
                }
                return;
            case 4:
                MavRecentFragment gridListFragment = (MavRecentFragment) this.target;
                List<WorkInfo> list2 = (List) obj;
                gridListFragment.getClass();
                if (list2 == null || list2.isEmpty()) {
                    return;
                }
                WorkInfo status3 = list2.get(0);
                boolean finished = status3.getState().isFinished();
                boolean failed = status3.getOutputData().getBoolean("is_has_failed", false);
                // Unlike the similar handlers, the running branch also calls stopLoading on the
                // recycler, ending its loading state while the spinner shows.
                if (!finished) {
                    SwipeRefreshLayout swipeRefreshLayout = gridListFragment.swipeRefreshLayout;
                    if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                        // Because the stop below waits 250 ms and this start only 150 ms, work
                        // that finishes right after starting still ends with the spinner off.
                        swipeRefreshLayout.postOnAnimationDelayed(() -> swipeRefreshLayout.setRefreshing(true), 150L);
                    }
                    AutoFitStagGridRecyclerView autoFitStagGridRecyclerView = gridListFragment.recyclerView;
                    if (autoFitStagGridRecyclerView != null) {
                        autoFitStagGridRecyclerView.stopLoading();
                        return;
                    }
                    return;
                }
                // The new locals are the same fragment as gridListFragment, cast again from
                // target.
                MavRecentFragment gridListFragment2 = (MavRecentFragment) this.target;
                View view = gridListFragment2.swipeRefreshLayout;
                if (view != null) {
                    view.postOnAnimationDelayed(() -> gridListFragment2.swipeRefreshLayout.setRefreshing(false), 250L);
                }
                MavRecentFragment gridListFragment3 = (MavRecentFragment) this.target;
                AutoFitStagGridRecyclerView autoFitStagGridRecyclerView2 = gridListFragment3.recyclerView;
                if (autoFitStagGridRecyclerView2 != null) {
                    // Only finished work whose output sets is_has_failed to true takes the error
                    // path; success or a missing key just ends loading.
                    if (!failed) {
                        autoFitStagGridRecyclerView2.stopLoading();
                        return;
                    }
                    autoFitStagGridRecyclerView2.loading = true;
                    autoFitStagGridRecyclerView2.updateErrorView();
                    autoFitStagGridRecyclerView2.updateEmptyView();
                    autoFitStagGridRecyclerView2.updateRecommendedTitleView();
                    View view2 = gridListFragment3.errorView;
                    if (view2 != null) {
                        TextView textView = (TextView) view2.findViewById(R.id.error_msg);
                        // Connectivity is checked when the result arrives, choosing the no-network
                        // text over the generic error text.
                        if (!ConnectionChecker.isConnected(gridListFragment3.requireContext())) {
                            textView.setText(gridListFragment3.getString(R.string.error_msg_not_network_connection));
                            return;
                        } else {
                            textView.setText(gridListFragment3.getString(R.string.error));
                            return;
                        }
                    }
                    return;
                }
                return;
            case 5:
                SearchFragment pagingListFragment = (SearchFragment) this.target;
                PagedList value2 = (PagedList) obj;
                if (value2 == null) {
                    pagingListFragment.getClass();
                    return;
                }
                PostBundleAdapter pagedPostAdapter = pagingListFragment.adapter;
                if (pagedPostAdapter != null) {
                    // A null value or a null adapter is dropped as in kind 3, but the list goes
                    // through submit rather than a differ.
                    pagedPostAdapter.submit(value2);
                    return;
                }
                return;
            case 6:
                MicPostListFragment micPostListFragment = (MicPostListFragment) this.target;
                List<WorkInfo> list3 = (List) obj;
                int i5 = MicPostListFragment.INITIAL_OFFSET;
                micPostListFragment.getClass();
                if (list3 == null || list3.isEmpty()) {
                    return;
                }
                WorkInfo status4 = list3.get(0);
                // 0 is View.VISIBLE and 8 below is View.GONE; a null loadMoreProgress leaves
                // nothing to toggle.
                if (!status4.getState().isFinished()) {
                    MicPostListFragment micPostListFragment2 = (MicPostListFragment) this.target;
                    View view3 = micPostListFragment2.loadMoreProgress;
                    if (view3 != null) {
                        view3.setVisibility(0);
                        return;
                    }
                    return;
                }
                MicPostListFragment micPostListFragment3 = (MicPostListFragment) this.target;
                View view4 = micPostListFragment3.loadMoreProgress;
                if (view4 != null) {
                    view4.setVisibility(8);
                    return;
                }
                return;
            case 7:
                // Same as kind 6 for another fragment type, reading its own loadMoreProgress
                // field.
                MuvFragment resultListFragment = (MuvFragment) this.target;
                List<WorkInfo> list4 = (List) obj;
                resultListFragment.getClass();
                if (list4 == null || list4.isEmpty()) {
                    return;
                }
                WorkInfo status5 = list4.get(0);
                if (!status5.getState().isFinished()) {
                    View view5 = resultListFragment.loadMoreProgress;
                    if (view5 != null) {
                        view5.setVisibility(0);
                        return;
                    }
                    return;
                }
                View view6 = resultListFragment.loadMoreProgress;
                if (view6 != null) {
                    view6.setVisibility(8);
                    return;
                }
                return;
            case 8:
                PostSearchFragment postSearchFragment = (PostSearchFragment) this.target;
                PagedList value3 = (PagedList) obj;
                // Same null handling as kind 5.
                if (value3 == null) {
                    int i7 = PostSearchFragment.INITIAL_OFFSET;
                    postSearchFragment.getClass();
                    return;
                }
                PostBundleAdapter searchResultAdapter = postSearchFragment.adapter;
                if (searchResultAdapter != null) {
                    searchResultAdapter.submit(value3);
                    return;
                }
                return;
            default:
                ((MutableLiveData) this.target).setValue(obj);
                return;
        }
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        // The cast runs before the success check, so a target that is not a Context throws even
        // for failed tasks; otherwise a failed task does nothing.
        Context context = (Context) this.target;
        if (task.isSuccessful()) {
            Executor newSingleThreadExecutor = Executors.newSingleThreadExecutor();
            Executors.newFixedThreadPool(3);
            new Handler(Looper.getMainLooper());
            // No app code registers this listener; the hand-off runs nothing.
            newSingleThreadExecutor.execute(() -> { });
        }
    }

    /**
     * Nothing is checked here; a mismatch between kind and target shows up only as
     * ClassCastException when a callback fires.
     */
    public TaskDispatcher(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
