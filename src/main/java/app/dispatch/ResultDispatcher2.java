package app.dispatch;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.normebex.app.R;
import com.normebex.app.ui.view.AutoFitStagGridRecyclerView;
import com.normebex.app.ui.view.RecyclerEmptyErrorView;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.tabs.TabLayout;
import com.smaato.sdk.core.network.ConnectionStatusWatcher;
import com.smaato.sdk.core.network.NetworkStateMonitor;

import java.util.List;
import java.util.concurrent.ExecutorService;

import app.auth.NetworkUtils;
import app.premium.dialog.LoadingListFragment;
import app.premium.dialog.PostListFragment;
import n1.n_2;
import app.home.CategoryListFragment;
import app.ads.SearchFragment;
import fragments.PostPageFragment;
import fragments.RecyclerListFragment;

import org.json.JSONException;

/**
 * One object serves several callback interfaces, and kind picks what f and then do. The target is
 * cast to the type that kind expects, so a kind paired with the wrong target fails with
 * ClassCastException when the callback first runs.
 */
public final class ResultDispatcher2 implements n_2.a_2, com.google.android.material.tabs.d_2.b_2, androidx.lifecycle.u_2, e9.q.a_2, Continuation, ConnectionStatusWatcher.Callback {
    public final int kind;
    public final Object target;

    @Override // androidx.lifecycle.u_2
    public final void f(Object obj) {
        // Kinds 2 to 6 take a list of status entries and look only at the first one. A null or
        // empty list does nothing. Any other kind passes obj straight to the target's h.
        switch (kind) {
            case 2:
                LoadingListFragment postListFragment = (PostListFragment) target;
                List<l4.m_2> list = (List) obj;
                int i = PostListFragment.INITIAL_OFFSET;
                postListFragment.getClass();
                if (list == null || list.isEmpty()) {
                    return;
                }
                l4.m_2 status = list.get(0);
                // When the first entry's b.a() is false the load-more indicator is shown; when it
                // is true the indicator is hidden.
                if (!status.b.a()) {
                    postListFragment.showLoadingMore();
                    return;
                } else {
                    postListFragment.hideLoadingMore();
                    return;
                }
            case 3:
                CategoryListFragment categoryListFragment = (CategoryListFragment) target;
                List<l4.m_2> list2 = (List) obj;
                int i2 = CategoryListFragment.INITIAL_OFFSET;
                categoryListFragment.getClass();
                if (list2 == null || list2.isEmpty()) {
                    return;
                }
                l4.m_2 status2 = list2.get(0);
                if (!status2.b.a()) {
                    View loadMoreBar = categoryListFragment.loadMoreBar;
                    if (loadMoreBar != null) {
                        // 0 is View.VISIBLE and 8 is View.GONE, so the bar is collapsed rather
                        // than only made invisible.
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
                List<l4.m_2> list3 = (List) obj;
                int i3 = SearchFragment.INITIAL_OFFSET;
                searchFragment.getClass();
                if (list3 == null || list3.isEmpty()) {
                    return;
                }
                l4.m_2 status3 = list3.get(0);
                boolean finished3 = status3.b.a();
                // The failure flag is read from the entry's c under "is_has_failed" and is false
                // when the key is absent.
                boolean failed3 = status3.c.b("is_has_failed", false);
                if (!finished3) {
                    SwipeRefreshLayout swipeRefreshLayout = searchFragment.swipeRefreshLayout;
                    // While the first entry is unfinished, a delayed task is posted to the refresh
                    // layout after 150 ms, but only when its c flag is false. Once the entry is
                    // finished, a task is always posted after 250 ms.
                    if (swipeRefreshLayout != null && !swipeRefreshLayout.c) {
                        swipeRefreshLayout.postOnAnimationDelayed(new androidx.activity.g_2(searchFragment, 8), 150L);
                    }
                    searchFragment.recyclerView.stopLoading();
                    return;
                }
                View refreshView = searchFragment.swipeRefreshLayout;
                if (refreshView != null) {
                    refreshView.postOnAnimationDelayed(new u3.l_2(searchFragment, 5), 250L);
                }
                AutoFitStagGridRecyclerView autoFitStagGridRecyclerView = searchFragment.recyclerView;
                if (autoFitStagGridRecyclerView != null) {
                    // On failure the recycler's loading flag is set to true before the error,
                    // empty and title views are updated, so those updates see the loading state.
                    if (failed3) {
                        autoFitStagGridRecyclerView.loading = true;
                        autoFitStagGridRecyclerView.updateErrorView();
                        autoFitStagGridRecyclerView.updateEmptyView();
                        autoFitStagGridRecyclerView.updateRecommendedTitleView();
                        View errorView = searchFragment.errorView;
                        if (errorView != null) {
                            TextView textView = (TextView) errorView.findViewById(R.id.error_msg);
                            // The message depends on connectivity at this moment: the no-network
                            // text when offline, otherwise the generic error text.
                            if (!NetworkUtils.isConnected(searchFragment.e0())) {
                                textView.setText(searchFragment.B(R.string.error_msg_not_network_connection));
                                return;
                            } else {
                                textView.setText(searchFragment.B(R.string.error));
                                return;
                            }
                        }
                        return;
                    }
                    autoFitStagGridRecyclerView.stopLoading();
                    return;
                }
                return;
            case 5:
                LoadingListFragment postPageFragment = (PostPageFragment) target;
                List<l4.m_2> list4 = (List) obj;
                int i4 = PostPageFragment.INITIAL_OFFSET;
                postPageFragment.getClass();
                if (list4 == null || list4.isEmpty()) {
                    return;
                }
                l4.m_2 status4 = list4.get(0);
                if (!status4.b.a()) {
                    postPageFragment.showLoadingMore();
                    return;
                } else {
                    postPageFragment.hideLoadingMore();
                    return;
                }
            case 6:
                RecyclerListFragment recyclerListFragment = (RecyclerListFragment) target;
                List<l4.m_2> list5 = (List) obj;
                int i5 = RecyclerListFragment.INITIAL_OFFSET;
                recyclerListFragment.getClass();
                if (list5 == null || list5.isEmpty()) {
                    return;
                }
                l4.m_2 status5 = list5.get(0);
                boolean finished5 = status5.b.a();
                boolean failed5 = status5.c.b("is_has_failed", false);
                if (!finished5) {
                    SwipeRefreshLayout swipeRefreshLayout2 = recyclerListFragment.swipeRefreshLayout;
                    if (swipeRefreshLayout2 != null && !swipeRefreshLayout2.c) {
                        swipeRefreshLayout2.postOnAnimationDelayed(new d0.a_2(recyclerListFragment, 8), 150L);
                    }
                    return;
                }
                View refreshView2 = recyclerListFragment.swipeRefreshLayout;
                if (refreshView2 != null) {
                    refreshView2.postOnAnimationDelayed(new s3.g_2(recyclerListFragment, 6), 250L);
                }
                RecyclerEmptyErrorView recyclerEmptyErrorView = recyclerListFragment.recyclerView;
                if (recyclerEmptyErrorView != null) {
                    if (failed5) {
                        recyclerEmptyErrorView.loading = true;
                        recyclerEmptyErrorView.updateErrorView();
                        recyclerEmptyErrorView.updateEmptyView();
                        recyclerEmptyErrorView.updateLoadingView();
                        recyclerEmptyErrorView.updateRecommendedTitleView();
                        View errorView2 = recyclerListFragment.errorView;
                        if (errorView2 != null) {
                            TextView textView2 = (TextView) errorView2.findViewById(R.id.error_msg);
                            if (!NetworkUtils.isConnected(recyclerListFragment.e0())) {
                                textView2.setText(recyclerListFragment.B(R.string.error_msg_not_network_connection));
                                return;
                            } else {
                                textView2.setText(recyclerListFragment.B(R.string.error));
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
                ((androidx.lifecycle.r_2) target).h((q3.f0_2) obj);
                return;
        }
    }

    @Override // n1.n_2.a_2
    public final void invoke(Object obj) {
        ((k1.q0_2.c_2) obj).F((k1.z0_2) target);
    }

    @Override // com.google.android.material.tabs.d_2.b_2
    public final void a(TabLayout.g_2 tab, int i) {
        // The tab's title is the list entry at the tab's position, so the list must hold at least
        // as many entries as there are tabs.
        tab.b((CharSequence) ((List) this.target).get(i));
    }

    @Override // e9.q.a_2
    public final Object apply(Object obj) {
        e9.q store = (e9.q) this.target;
        Cursor cursor = (Cursor) obj;
        u8.b_2 ignored = e9.q.f;
        store.getClass();
        // Each row is passed to store.a as an int from column 0 and a string from column 1, tagged
        // MESSAGE_TOO_OLD. An empty cursor makes no calls. The result is always null.
        while (cursor.moveToNext()) {
            int i = cursor.getInt(0);
            store.a(i, a9.c_2.a_2.MESSAGE_TOO_OLD, cursor.getString(1));
        }
        return null;
    }

    /**
     * kind must match the type of obj that the chosen callback expects.
     */
    public ResultDispatcher2(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        int i = this.kind;
        boolean activated = true;
        // Kind 9 copies the task's outcome into the TaskCompletionSource. Every other kind treats
        // the target as the remote-config object that finishes an activation.
        if (i != 9) {
            od.e_2 remoteConfig = (od.e_2) this.target;
            remoteConfig.getClass();
            if (task.isSuccessful()) {
                pd.d_2 configCache = remoteConfig.d;
                // Under the cache's lock, c is replaced with an already-completed null task before
                // b.a() is called.
                synchronized (configCache) {
                    configCache.c = Tasks.forResult(null);
                }
                configCache.b.a();
                if (task.getResult() != null) {
                    pd.e_2 container = (pd.e_2) task.getResult();
                    zb.c_2 abTesting = remoteConfig.b;
                    if (abTesting != null) {
                        // Experiment parse or update errors are only logged, so the activation
                        // still reports true.
                        try {
                            abTesting.c(od.e_2.i(container.d));
                        } catch (JSONException e) {
                            Log.e("FirebaseRemoteConfig", "Could not parse ABT experiments from the JSON response.", e);
                        } catch (zb.a_2 e2) {
                            Log.w("FirebaseRemoteConfig", "Could not update ABT experiments.", e2);
                        }
                    }
                } else {
                    Log.e("FirebaseRemoteConfig", "Activated configs written to disk are null.");
                }
            } else {
                activated = false;
            }
            // The result is true whenever the task succeeded, even if its result was null, and
            // false only when the task failed.
            return activated;
        }
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.target;
        ExecutorService executorService = lc.p0_2.a;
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
        // Each connection change is forwarded to NetworkStateMonitor.c together with the target.
        NetworkStateMonitor.c((NetworkStateMonitor) this.target);
    }
}
