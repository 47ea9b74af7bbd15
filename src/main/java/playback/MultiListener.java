/*
 * Bundles several unrelated listeners in one class, with the constructor's tag and payload picking
 * each method's behaviour. onChanged pushes paged lists to fragment adapters or turns the first
 * work status into refresh, progress and error views. invoke, onFailure and test ignore the tag
 * and treat the payload as a player snapshot, a Context or a String. A payload of the wrong type
 * for the branch taken causes a ClassCastException.
 */
package playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.g2_2;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.normebex.app.R;
import com.normebex.app.ui.view.AutoFitGridRecyclerView;
import com.normebex.app.ui.view.RecyclerEmptyErrorView;
import com.google.android.gms.tasks.OnFailureListener;
import com.smaato.sdk.core.util.fi.Predicate;

import java.util.List;
import java.util.concurrent.TimeUnit;

import common.ResultSource;

import media.PlayerControl;
import paging.PageList;
import app.auth.ConnectionChecker;
import app.auth.PrefsStore;
import work.WorkStatus;

// Shared listener object; the tag picks which of the bundled callbacks runs.
public final class MultiListener implements ResultSource.ResultCallback, Observer, OnFailureListener, Predicate, filters.FilterSet.Condition {
    public final int tag;
    public final Object payload;

    /**
     * Tags 1 and 3 submit a non-null PageList to the fragment's adapter when one exists. Tags 2,
     * 4, 5 and 6 read a work status list, act on its first entry only and ignore a null or empty
     * list. Any other tag hands the value to the payload's h method.
     */
    @Override
    public final void onChanged(final Object value) {
        switch (this.tag) {
            case 1: {
                final home.StoriesFragment storiesFragment = (home.StoriesFragment)this.payload;
                final PageList pageList = (PageList)value;
                if (pageList == null) {
                    break;
                }
                final homelist.StoriesAdapter adapter = storiesFragment.adapter;
                if (adapter != null) {
                    adapter.differ.submitList(pageList);
                    break;
                }
                break;
            }
            case 2: {
                final detail.BaseListFragment fragment = (detail.ArticlesFragment)this.payload;
                final List<WorkStatus> statuses = (List<WorkStatus>)value;
                if (statuses == null || statuses.isEmpty()) {
                    break;
                }
                final WorkStatus status = statuses.get(0);
                final boolean finished = status.state.isFinished();
                // A missing is_has_failed key counts as success.
                final boolean failed = status.output.getBoolean("is_has_failed", false);
                if (!finished) {
                    fragment.showRefreshing();
                    break;
                }
                // Refreshing is hidden on every finish. A failure also posts a task on the main
                // looper after 500 ms, since TimeUnit.MILLISECONDS.toMillis leaves 500 unchanged.
                fragment.hideRefreshing();
                if (failed) {
                    new Handler(Looper.getMainLooper()).postDelayed(new g2_2(fragment, 8), TimeUnit.MILLISECONDS.toMillis(500L));
                    break;
                }
                break;
            }
            case 3: {
                final topics.TopicFragment topicFragment = (topics.TopicFragment)this.payload;
                final PageList pageList = (PageList)value;
                if (pageList == null) {
                    break;
                }
                final topiclist.TopicAdapter adapter = topicFragment.adapter;
                if (adapter != null) {
                    adapter.differ.submitList(pageList);
                    break;
                }
                break;
            }
            case 4: {
                final sections.SectionFeedFragment sectionFragment = (sections.SectionFeedFragment)this.payload;
                final List<WorkStatus> statuses = (List<WorkStatus>)value;
                if (statuses == null || statuses.isEmpty()) {
                    break;
                }
                final WorkStatus status = statuses.get(0);
                final boolean finished = status.state.isFinished();
                final boolean failed = status.output.getBoolean("is_has_failed", false);
                if (!finished) {
                    final SwipeRefreshLayout swipeRefresh = sectionFragment.swipeRefresh;
                    // While unfinished, only the spinner task is posted, after 150 ms, and only
                    // when a spinner exists and is not already spinning.
                    if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
                        swipeRefresh.postOnAnimationDelayed(new actions.TaggedRunnable(sectionFragment, 9), 150L);
                        break;
                    }
                    break;
                }
                else {
                    // On finish, the spinner task is posted 250 ms later whatever the outcome.
                    final SwipeRefreshLayout refreshView = sectionFragment.swipeRefresh;
                    if (refreshView != null) {
                        refreshView.postOnAnimationDelayed(new g2_2(sectionFragment, 9), 250L);
                    }
                    final RecyclerEmptyErrorView recyclerView = sectionFragment.recyclerView;
                    if (recyclerView == null) {
                        break;
                    }
                    // On failure the list is flagged, loading, empty and content states are hidden
                    // and the error view is shown. Its message is picked from current
                    // connectivity.
                    if (failed) {
                        recyclerView.errorShown = true;
                        recyclerView.hideLoading();
                        recyclerView.hideEmpty();
                        recyclerView.hideContent();
                        recyclerView.showError();
                        final View errorView = sectionFragment.errorView;
                        if (errorView != null) {
                            final TextView textView = (TextView)errorView.findViewById(R.id.error_msg);
                            if (!ConnectionChecker.isConnected(sectionFragment.requireContext())) {
                                textView.setText(sectionFragment.getString(R.string.error_msg_not_network_connection));
                                break;
                            }
                            textView.setText(sectionFragment.getString(R.string.error));
                            break;
                        }
                        break;
                    }
                    else {
                        recyclerView.refreshState();
                        break;
                    }
                }
            }
            case 5: {
                final feeds.FeedFragment feedFragment = (feeds.FeedFragment)this.payload;
                final List<WorkStatus> statuses = (List<WorkStatus>)value;
                if (statuses == null || statuses.isEmpty()) {
                    break;
                }
                final boolean finished = statuses.get(0).state.isFinished();
                if (!finished) {
                    final View progressView = feedFragment.progressView;
                    if (progressView != null) {
                        // 0 is View.VISIBLE and 8 below is View.GONE, so the progress view shows
                        // only while the work is unfinished.
                        progressView.setVisibility(0);
                        break;
                    }
                    break;
                }
                else {
                    final View progressView = feedFragment.progressView;
                    if (progressView != null) {
                        progressView.setVisibility(8);
                        break;
                    }
                    break;
                }
            }
            case 6: {
                final categories.CategoryFragment categoryFragment = (categories.CategoryFragment)this.payload;
                final List<WorkStatus> statuses = (List<WorkStatus>)value;
                if (statuses == null || statuses.isEmpty()) {
                    break;
                }
                final WorkStatus status = statuses.get(0);
                final boolean finished = status.state.isFinished();
                final boolean failed = status.output.getBoolean("is_has_failed", false);
                if (!finished) {
                    final SwipeRefreshLayout swipeRefresh = categoryFragment.swipeRefresh;
                    if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
                        swipeRefresh.postOnAnimationDelayed(new androidx.emoji2.text.m_2(categoryFragment, 12), 150L);
                    }
                    // The list state is refreshed on every unfinished update, whether or not the
                    // spinner task was posted.
                    categoryFragment.recyclerView.refreshState();
                    break;
                }
                final SwipeRefreshLayout refreshView = categoryFragment.swipeRefresh;
                if (refreshView != null) {
                    refreshView.postOnAnimationDelayed(new androidx.activity.k_2(categoryFragment, 8), 250L);
                }
                final AutoFitGridRecyclerView recyclerView = categoryFragment.recyclerView;
                if (recyclerView == null) {
                    break;
                }
                // On failure this list only gets showError before the message is set from
                // connectivity; on success its state is refreshed.
                if (failed) {
                    recyclerView.showError();
                    final View errorView = categoryFragment.errorView;
                    if (errorView != null) {
                        final TextView textView = (TextView)errorView.findViewById(R.id.error_msg);
                        if (!ConnectionChecker.isConnected(categoryFragment.requireContext())) {
                            textView.setText(categoryFragment.getString(R.string.error_msg_not_network_connection));
                            break;
                        }
                        textView.setText(categoryFragment.getString(R.string.error));
                        break;
                    }
                    break;
                }
                else {
                    recyclerView.refreshState();
                    break;
                }
            }
            default:
                ((androidx.lifecycle.r_2) this.payload).h((PageList) value);
                break;
        }
    }
    
    /**
     * Ignores the tag and always passes the snapshot's error to onItemChanged.
     */
    @Override
    public final void invoke(final Object listener) {
        final PlayerSnapshot playerSnapshot = (PlayerSnapshot)this.payload;
        ((PlayerControl.Listener) listener).onItemChanged(playerSnapshot.error);
    }

    /**
     * Marks the remote config fetch complete even on failure, the same flag that tag 9 of
     * MultiCallback sets on completion.
     */
    @Override
    public final void onFailure(final Exception e) {
        final Context context = (Context)this.payload;
        PrefsStore.setRemoteConfigFetchComplete(context, true);
    }

    public MultiListener(Object payload, int tag) {
        this.tag = tag;
        this.payload = payload;
    }

    /**
     * Tests equality with the payload string; a null or non-String argument gives false under
     * String.equals.
     */
    @Override
    public final boolean test(final Object o) {
        return ((String)this.payload).equals(o);
    }
}
