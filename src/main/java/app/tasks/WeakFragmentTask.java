/*
 * Reads the feed rows on the thread that runs the task and hands them to the main thread. The
 * fragment is looked up again through its weak reference at both steps, so a closed screen is
 * neither kept alive nor touched. showTabs builds the adapter with one EntryListFragment per feed
 * and binds the titles through TabLayoutMediator.
 */
package app.tasks;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayoutMediator;
import com.normebex.app.MyApplication;
import com.normebex.app.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;

import app.feed.ui.EntryListFragment;
import app.feed.ui.FeedTabsFragment;
import entity.FeedEntity;

/**
 * Background work of a fragment held weakly, chosen by {@code kind}. Kind 6
 * ({@link FeedTabsFragment}): reads the feed rows and then, on the main thread, fills the pager
 * with one entry list per feed, titled with the feed's name (one "all entries" list when there is
 * no feed); the tab strip shows when there is more than one tab.
 */
public final class WeakFragmentTask implements Runnable {
    public final Object ref;
    public final int kind;
    public final Fragment fragment;

    public WeakFragmentTask(Object ref, int kind, Fragment fragment) {
        this.ref = ref;
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6: {
                final FeedTabsFragment.WeakFragmentRef weakRef = (FeedTabsFragment.WeakFragmentRef) ref;
                final FeedTabsFragment tabs = weakRef.fragmentRef.get();
                // The task returns before querying if the screen is gone, since requireContext
                // below would throw on a detached fragment.
                if (tabs == null || !tabs.isAdded()) return;
                List<FeedEntity> feeds;
                // A failing read falls back to an empty list, which later yields the single
                // untitled list.
                try {
                    feeds = ((AppDatabase) ((MyApplication) tabs.requireContext().getApplicationContext())
                            .getRepository().database).feedDao().getAll();
                } catch (Exception e) {
                    feeds = new ArrayList<>();
                }
                // A null result is treated the same as no feeds.
                final List<FeedEntity> rows = feeds == null ? new ArrayList<>() : feeds;
                // The rows are posted to the main looper because the pager, adapter and tab views
                // must be changed there.
                new Handler(Looper.getMainLooper()).post(() -> showTabs(weakRef, rows));
                break;
            }
            default:
                break;
        }
    }

    private static void showTabs(FeedTabsFragment.WeakFragmentRef weakRef, List<FeedEntity> feeds) {
        final FeedTabsFragment tabs = weakRef.fragmentRef.get();
        // The checks run again because the fragment may have been removed, or its view destroyed,
        // between the read and this callback.
        if (tabs == null || !tabs.isAdded() || tabs.isRemoving() || tabs.getView() == null
                || tabs.viewPager == null || tabs.tabLayout == null) {
            return;
        }
        final FeedTabsFragment.FragmentAdapter adapter = new FeedTabsFragment.FragmentAdapter(tabs);
        final ArrayList<String> titles = new ArrayList<>();
        for (FeedEntity feed : feeds) {
            Bundle args = new Bundle();
            // Every list starts at position 0, and the feed id, category id and title tell it
            // which entries to show.
            args.putInt("position", 0);
            args.putInt("feed_id", feed.id);
            args.putInt("cat_id", feed.categoryId);
            args.putString("feed_title", feed.name);
            EntryListFragment list = new EntryListFragment();
            list.setArguments(args);
            adapter.addFragment(list);
            // A feed with a null name gets an empty tab title.
            titles.add(feed.name == null ? "" : feed.name);
        }
        // With no feeds, one list without feed arguments is added so the pager is never empty.
        if (feeds.isEmpty()) {
            Bundle args = new Bundle();
            args.putInt("position", 0);
            EntryListFragment list = new EntryListFragment();
            list.setArguments(args);
            adapter.addFragment(list);
            titles.add("");
        }
        tabs.viewPager.setAdapter(adapter);
        // Titles are added in the same order as adapter.addFragment, so position n gets the name
        // of feed n.
        new TabLayoutMediator(tabs.tabLayout, tabs.viewPager,
                (tab, position) -> tab.setText(titles.get(position))).attach();
        // A single tab, whether one feed or the fallback list, hides the strip. Two or more show
        // it; for example, 3 feeds give 3 visible tabs.
        tabs.tabLayout.setVisibility(titles.size() > 1 ? View.VISIBLE : View.GONE);
    }
}
