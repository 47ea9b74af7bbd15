/*
 * Bundles several unrelated callbacks in one class; the tag chosen at construction and the
 * payload's type decide what each callback method does. onChanged feeds paged lists to fragment
 * adapters or turns the first work status into progress, refresh and error views. invoke forwards
 * player state to a PlayerControl.Listener, onComplete finishes a remote config fetch or cancels a
 * scheduled future, and execute runs a LocalStore query. A payload whose type does not match the
 * branch taken causes a ClassCastException.
 */
package playback;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.normebex.app.R;
import com.normebex.app.ui.view.AutoFitStagGridRecyclerView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.concurrent.ScheduledFuture;

import common.ResultSource;

import feeds.FeedPagesFragment;

import media.MediaDetails;
import media.PlayerControl;
import paging.PageList;
import app.auth.ConnectionChecker;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;
import work.WorkStatus;

// Shared callback object; the tag picks which of the bundled callbacks runs.
public final class MultiCallback implements ResultSource.ResultCallback, Observer, OnCompleteListener, sync.Guard.Section {
    public final int tag;
    public final Object payload;

    /**
     * Tags 2, 3, 5, 7 and any tag without its own case submit a non-null PageList to the
     * fragment's adapter and skip it when the adapter is null. Tags 4 and 6 read a list of work
     * statuses and look only at the first.
     */
    @Override
    public final void onChanged(Object value) {
        switch (this.tag) {
            case 2: {
                final home.NewsFragment newsFragment = (home.NewsFragment)this.payload;
                final PageList pageList = (PageList)value;
                if (pageList == null) {
                    break;
                }
                final homelist.NewsAdapter adapter = newsFragment.adapter;
                if (adapter != null) {
                    adapter.differ.submitList(pageList);
                    break;
                }
                break;
            }
            case 3: {
                final detail.ArticlesFragment articlesFragment = (detail.ArticlesFragment)this.payload;
                final PageList pageList = (PageList)value;
                if (pageList == null) {
                    break;
                }
                final detaillist.ArticleAdapter adapter = articlesFragment.adapter;
                if (adapter != null) {
                    adapter.differ.submitList(pageList);
                    break;
                }
                break;
            }
            case 4: {
                final detail.BaseListFragment fragment = (sections.SectionListFragment)this.payload;
                final List<WorkStatus> statuses = (List<WorkStatus>)value;
                // A null or empty status list leaves the view as it is.
                if (statuses == null || statuses.isEmpty()) {
                    break;
                }
                if (!statuses.get(0).state.isFinished()) {
                    fragment.showProgress();
                    break;
                }
                fragment.hideProgress();
                break;
            }
            case 5: {
                final sections.SectionFeedFragment sectionFragment = (sections.SectionFeedFragment)this.payload;
                final PageList pageList = (PageList)value;
                if (pageList == null) {
                    break;
                }
                final sectionlist.SectionAdapter adapter = sectionFragment.adapter;
                if (adapter != null) {
                    adapter.differ.submitList(pageList);
                    break;
                }
                break;
            }
            case 6: {
                final feeds.FeedFragment feedFragment = (feeds.FeedFragment)this.payload;
                final List<WorkStatus> statuses = (List<WorkStatus>)value;
                if (statuses == null || statuses.isEmpty()) {
                    break;
                }
                final WorkStatus status = statuses.get(0);
                final boolean finished = status.state.isFinished();
                // A missing is_has_failed key counts as success.
                final boolean failed = status.output.getBoolean("is_has_failed", false);
                if (!finished) {
                    final SwipeRefreshLayout swipeRefresh = feedFragment.swipeRefresh;
                    // The spinner task is posted after 150 ms only when a spinner exists and is
                    // not already spinning, while the list state is refreshed on every unfinished
                    // update.
                    if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
                        swipeRefresh.postOnAnimationDelayed(new analytics.TaggedTask(feedFragment, 9), 150L);
                    }
                    feedFragment.recyclerView.refreshState();
                    break;
                }
                final SwipeRefreshLayout refreshView = feedFragment.swipeRefresh;
                // On finish, the spinner task is posted 250 ms later whether the work failed or
                // not.
                if (refreshView != null) {
                    refreshView.postOnAnimationDelayed(new androidx.emoji2.text.m_2(feedFragment, 10), 250L);
                }
                final AutoFitStagGridRecyclerView recyclerView = feedFragment.recyclerView;
                if (recyclerView == null) {
                    break;
                }
                // On failure the list is flagged, loading and empty states are hidden and the
                // error view is shown. Its message depends on whether the device is connected at
                // this moment.
                if (failed) {
                    recyclerView.errorShown = true;
                    recyclerView.hideLoading();
                    recyclerView.hideEmpty();
                    recyclerView.showError();
                    final View errorView = feedFragment.errorView;
                    if (errorView != null) {
                        final TextView textView = (TextView)errorView.findViewById(R.id.error_msg);
                        if (!ConnectionChecker.isConnected(feedFragment.requireContext())) {
                            textView.setText(feedFragment.getString(R.string.error_msg_not_network_connection));
                            break;
                        }
                        textView.setText(feedFragment.getString(R.string.error));
                        break;
                    }
                    break;
                }
                else {
                    recyclerView.refreshState();
                    break;
                }
            }
            case 7: {
                final FeedPagesFragment pagesFragment = (FeedPagesFragment)this.payload;
                final PageList pageList = (PageList)value;
                if (pageList == null) {
                    break;
                }
                final feedlist.FeedAdapter adapter = pagesFragment.adapter;
                if (adapter != null) {
                    adapter.differ.submitList(pageList);
                    break;
                }
                break;
            }
            // Covers every tag other than 2 to 7, casting the payload to a CategoryFragment.
            default: {
                final categories.CategoryFragment categoryFragment = (categories.CategoryFragment)this.payload;
                final PageList pageList = (PageList)value;
                if (pageList == null) {
                    break;
                }
                final categorylist.CategoryAdapter adapter = categoryFragment.adapter;
                if (adapter != null) {
                    adapter.differ.submitList(pageList);
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Tag 0 passes the snapshot's error to onItem; any other tag passes the payload's MediaDetails
     * to onChange.
     */
    @Override
    public final void invoke(final Object listener) {
        switch (this.tag) {
            case 0: {
                final PlayerSnapshot playerSnapshot = (PlayerSnapshot)this.payload;
                ((PlayerControl.Listener) listener).onItem(playerSnapshot.error);
                break;
            }
            default: {
                final MediaDetails mediaDetails = (MediaDetails)this.payload;
                ((PlayerControl.Listener) listener).onChange(mediaDetails);
                break;
            }
        }
    }
    
    /**
     * Tag 9 marks the remote config fetch complete whether or not the task succeeded, and applies
     * the remote settings only on success. Any other tag cancels the payload's ScheduledFuture
     * without interrupting it if it is already running.
     */
    @Override
    public final void onComplete(final Task task) {
        switch (this.tag) {
            case 9: {
                final Context context = (Context)this.payload;
                PrefsStore.setRemoteConfigFetchComplete(context, true);
                if (task.isSuccessful()) {
                    RemoteConfig.applyRemoteSettings(context);
                }
                break;
            }
            default: {
                ((ScheduledFuture)this.payload).cancel(false);
                break;
            }
        }
    }

    public MultiCallback(Object payload, int tag) {
        this.tag = tag;
        this.payload = payload;
    }

    /**
     * Ignores the tag and always runs the payload's LocalStore query.
     */
    @Override
    public final Object execute() {
        return ((store.LocalStore) this.payload).query();
    }
}
