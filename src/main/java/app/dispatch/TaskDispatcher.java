package app.dispatch;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.b2_2;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.normebex.app.R;
import com.normebex.app.ui.view.AutoFitStagGridRecyclerView;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.auth.NetworkUtils;
import e6.PagedPostAdapter;
import e6.PostAdapter;
import h6.SearchResultAdapter;
import app.premium.dialog.FeedListFragment;
import app.premium.dialog.LoadingListFragment;
import n1.n_2;
import app.home.CategoryPagingFragment;
import app.home.GridListFragment;
import app.home.PagingListFragment;
import app.ads.MicPostListFragment;
import app.muv.ui.PostSearchFragment;
import app.muv.ui.ResultListFragment;

/**
 * One object serves several callback interfaces, and kind picks the branch in f and invoke. The
 * target is cast per branch, so kind and target must match.
 */
public final class TaskDispatcher implements n_2.a_2, androidx.lifecycle.u_2, OnCompleteListener, Continuation {
    public final int kind;
    public final Object target;

    @Override // androidx.lifecycle.u_2
    public final void f(Object obj) {
        // List kinds show or hide a load-more view based on the first status entry and ignore a
        // null or empty list. Kinds 3, 5 and 8 hand a non-null page value to the adapter's d.e. A
        // null value, or a null adapter, is ignored.
        switch (this.kind) {
            case 2:
                LoadingListFragment feedListFragment = (FeedListFragment) this.target;
                List<l4.m_2> list = (List) obj;
                int i = FeedListFragment.INITIAL_OFFSET;
                feedListFragment.getClass();
                if (list == null || list.isEmpty()) {
                    return;
                }
                l4.m_2 status = list.get(0);
                if (!status.b.a()) {
                    feedListFragment.showLoadingMore();
                    return;
                } else {
                    feedListFragment.hideLoadingMore();
                    return;
                }
            case 3:
                CategoryPagingFragment categoryPagingFragment = (CategoryPagingFragment) this.target;
                q3.f0_2 value = (q3.f0_2) obj;
                if (value == null) {
                    int i2 = CategoryPagingFragment.INITIAL_OFFSET;
                    categoryPagingFragment.getClass();
                    return;
                }
                PostAdapter postAdapter = categoryPagingFragment.adapter;
                if (postAdapter != null) {
                    postAdapter.d.e(value);
                    return;
                }
                return;
            case 4:
                GridListFragment gridListFragment = (GridListFragment) this.target;
                List<l4.m_2> list2 = (List) obj;
                int i3 = GridListFragment.INITIAL_OFFSET;
                gridListFragment.getClass();
                if (list2 == null || list2.isEmpty()) {
                    return;
                }
                l4.m_2 status3 = list2.get(0);
                boolean finished = status3.b.a();
                // The flag is read under "is_has_failed" and defaults to false when absent.
                boolean failed = status3.c.b("is_has_failed", false);
                if (!finished) {
                    SwipeRefreshLayout swipeRefreshLayout = gridListFragment.swipeRefreshLayout;
                    // The 150 ms task is posted only when the layout's c flag is false. Unlike the
                    // finished path, stopLoading runs here whether or not loading failed.
                    if (swipeRefreshLayout != null && !swipeRefreshLayout.c) {
                        swipeRefreshLayout.postOnAnimationDelayed(new androidx.emoji2.text.m_2(gridListFragment, 9), 150L);
                    }
                    AutoFitStagGridRecyclerView autoFitStagGridRecyclerView = gridListFragment.recyclerView;
                    if (autoFitStagGridRecyclerView != null) {
                        autoFitStagGridRecyclerView.stopLoading();
                        return;
                    }
                    return;
                }
                GridListFragment gridListFragment2 = (GridListFragment) this.target;
                View view = gridListFragment2.swipeRefreshLayout;
                if (view != null) {
                    view.postOnAnimationDelayed(new b2_2(gridListFragment2, 8), 250L);
                }
                GridListFragment gridListFragment3 = (GridListFragment) this.target;
                AutoFitStagGridRecyclerView autoFitStagGridRecyclerView2 = gridListFragment3.recyclerView;
                if (autoFitStagGridRecyclerView2 != null) {
                    if (!failed) {
                        autoFitStagGridRecyclerView2.stopLoading();
                        return;
                    }
                    // On failure the loading flag is set to true before the view updates, and the
                    // message then depends on whether the device is connected right now.
                    autoFitStagGridRecyclerView2.loading = true;
                    autoFitStagGridRecyclerView2.updateErrorView();
                    autoFitStagGridRecyclerView2.updateEmptyView();
                    autoFitStagGridRecyclerView2.updateRecommendedTitleView();
                    View view2 = gridListFragment3.errorView;
                    if (view2 != null) {
                        TextView textView = (TextView) view2.findViewById(R.id.error_msg);
                        if (!NetworkUtils.isConnected(gridListFragment3.e0())) {
                            textView.setText(gridListFragment3.B(R.string.error_msg_not_network_connection));
                            return;
                        } else {
                            textView.setText(gridListFragment3.B(R.string.error));
                            return;
                        }
                    }
                    return;
                }
                return;
            case 5:
                PagingListFragment pagingListFragment = (PagingListFragment) this.target;
                q3.f0_2 value2 = (q3.f0_2) obj;
                if (value2 == null) {
                    int i4 = PagingListFragment.INITIAL_OFFSET;
                    pagingListFragment.getClass();
                    return;
                }
                PagedPostAdapter pagedPostAdapter = pagingListFragment.adapter;
                if (pagedPostAdapter != null) {
                    pagedPostAdapter.d.e(value2);
                    return;
                }
                return;
            case 6:
                MicPostListFragment micPostListFragment = (MicPostListFragment) this.target;
                List<l4.m_2> list3 = (List) obj;
                int i5 = MicPostListFragment.INITIAL_OFFSET;
                micPostListFragment.getClass();
                if (list3 == null || list3.isEmpty()) {
                    return;
                }
                l4.m_2 status4 = list3.get(0);
                if (!status4.b.a()) {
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
                ResultListFragment resultListFragment = (ResultListFragment) this.target;
                List<l4.m_2> list4 = (List) obj;
                int i6 = ResultListFragment.INITIAL_OFFSET;
                resultListFragment.getClass();
                if (list4 == null || list4.isEmpty()) {
                    return;
                }
                l4.m_2 status5 = list4.get(0);
                if (!status5.b.a()) {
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
                q3.f0_2 value3 = (q3.f0_2) obj;
                if (value3 == null) {
                    int i7 = PostSearchFragment.INITIAL_OFFSET;
                    postSearchFragment.getClass();
                    return;
                }
                SearchResultAdapter searchResultAdapter = postSearchFragment.adapter;
                if (searchResultAdapter != null) {
                    searchResultAdapter.d.e(value3);
                    return;
                }
                return;
            default:
                ((androidx.lifecycle.r_2) this.target).h((q3.f0_2) obj);
                return;
        }
    }

    @Override // n1.n_2.a_2
    public final void invoke(Object obj) {
        // Kind 0 sends the target's i.d; every other kind sends the target itself as an m1.b_2.
        switch (this.kind) {
            case 0:
                ((k1.q0_2.c_2) obj).i0(((o1_2) this.target).i.d);
                return;
            default:
                ((k1.q0_2.c_2) obj).t((m1.b_2) this.target);
                return;
        }
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        Context context = (Context) this.target;
        // Nothing happens for a failed task. On success, each call creates its own single-thread
        // executor to run a6.a_2 with the context and the task.
        if (task.isSuccessful()) {
            Executor newSingleThreadExecutor = Executors.newSingleThreadExecutor();
            Executors.newFixedThreadPool(3);
            new Handler(Looper.getMainLooper());
            newSingleThreadExecutor.execute(new a6.a_2(context, 4, task));
        }
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) throws IOException {
        ((ld.m_2) this.target).getClass();
        // getResult(IOException.class) rethrows the task's IOException as is; a null bundle is
        // reported as SERVICE_NOT_AVAILABLE.
        Bundle bundle = (Bundle) task.getResult(IOException.class);
        if (bundle == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        String string2 = bundle.getString("registration_id");
        // Keys are checked in a fixed order. registration_id wins, then unregistered is returned
        // as is. An error of "RST" becomes INSTANCE_ID_RESET, and any other error text becomes the
        // exception message. A bundle with none of these keys is logged and reported as
        // SERVICE_NOT_AVAILABLE.
        if (string2 == null) {
            String string3 = bundle.getString("unregistered");
            if (string3 != null) {
                return string3;
            }
            String string4 = bundle.getString("error");
            if ("RST".equals(string4)) {
                throw new IOException("INSTANCE_ID_RESET");
            }
            if (string4 != null) {
                throw new IOException(string4);
            }
            String valueOf = String.valueOf(bundle);
            // 21 is the length of "Unexpected response: ", so the builder never grows.
            StringBuilder sb = new StringBuilder(valueOf.length() + 21);
            sb.append("Unexpected response: ");
            sb.append(valueOf);
            Log.w("FirebaseMessaging", sb.toString(), new Throwable());
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return string2;
    }

    public TaskDispatcher(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
