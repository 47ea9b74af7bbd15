package app.tasks;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayoutMediator;
import com.normebex.app.MyApplication;
import com.normebex.app.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;

import app.ads.MicPostListFragment;
import app.ads.MicTabsFragment;
import app.ads.PostListFragment;
import app.common.EmptyStateFragment;
import modules.MicModule;
import modules.MubModule;
import mub.UrlUtils;

/**
 * Builds the category tabs of a module on a background thread and shows them on the UI thread:
 * kind 4 the Mic tabs ({@link MicTabsFragment}, one {@link MicPostListFragment} per category),
 * kind 5 the Mub home ({@link UrlUtils}, one {@link PostListFragment} per category).
 * The tabs are the rows of the module's category table (mic_modules / mub_modules), the rows its
 * post worker reads; each page gets the arguments "module_id" and "cat_id" (the row's id at the
 * source: a Blogger label or a WordPress category). No category gives one empty-state page.
 */
public final class ModuleLoadRunnable implements Runnable {
    public final Object holder;
    public final int kind;
    public final Fragment fragment;

    public ModuleLoadRunnable(Object holder, int kind, Fragment fragment) {
        this.holder = holder;
        this.kind = kind;
        this.fragment = fragment;
    }

    /** One tab: the row id the workers read, its title, and the source category it lists. */
    public static final class Tab {
        public final int moduleId;
        public final String title;
        public final String catId;

        public Tab(int moduleId, String title, String catId) {
            this.moduleId = moduleId;
            this.title = title;
            this.catId = catId;
        }
    }

    @Override
    public void run() {
        Fragment target = kind == 4
                ? ((MicTabsFragment.WeakFragmentHolder) holder).fragment.get()
                : ((UrlUtils.WeakFragmentHolder) holder).fragment.get();
        if (target == null || !target.isAdded() || target.isRemoving()) return;
        final List<Tab> tabs;
        try {
            tabs = loadTabs(target.requireContext().getApplicationContext(), kind);
        } catch (Exception e) {
            return;
        }
        final Fragment host = target;
        try {
            host.requireActivity().runOnUiThread(() -> showTabs(host, tabs));
        } catch (Exception ignored) {}
    }

    /**
     * The module's category rows (the table its post worker reads each tab's order from), in
     * order; a row without a title gets no tab.
     */
    public static List<Tab> loadTabs(Context context, int kind) {
        AppDatabase db = (AppDatabase) ((MyApplication) context.getApplicationContext()).getRepository().database;
        List<Tab> tabs = new ArrayList<>();
        if (kind == 4) {
            for (MicModule row : db.micModuleDao().getAll()) {
                if (!TextUtils.isEmpty(row.title)) tabs.add(new Tab(row.moduleId, row.title, row.id));
            }
        } else {
            for (MubModule row : db.mubModuleDao().getAll()) {
                if (!TextUtils.isEmpty(row.title)) tabs.add(new Tab(row.moduleId, row.title, row.id));
            }
        }
        return tabs;
    }

    public static void showTabs(Fragment host, List<Tab> tabs) {
        if (!host.isAdded() || host.isRemoving() || host.getView() == null) return;
        ArrayList<String> titles = new ArrayList<>();
        List<Fragment> pages = new ArrayList<>();
        for (Tab tab : tabs) {
            Fragment page = host instanceof MicTabsFragment ? new MicPostListFragment() : new PostListFragment();
            page.setArguments(pageArgs(tab));
            pages.add(page);
            titles.add(tab.title);
        }
        if (pages.isEmpty()) pages.add(new EmptyStateFragment());
        if (host instanceof MicTabsFragment) {
            MicTabsFragment f = (MicTabsFragment) host;
            MicTabsFragment.TabPagerAdapter adapter = new MicTabsFragment.TabPagerAdapter(f);
            for (Fragment page : pages) adapter.addFragment(page);
            f.viewPager.setAdapter(adapter);
            attach(f.tabLayout, f.viewPager, titles);
        } else {
            UrlUtils f = (UrlUtils) host;
            UrlUtils.TabPagerAdapter adapter = new UrlUtils.TabPagerAdapter(f);
            for (Fragment page : pages) adapter.addFragment(page);
            f.viewPager.setAdapter(adapter);
            attach(f.tabLayout, f.viewPager, titles);
        }
    }

    private static Bundle pageArgs(Tab tab) {
        Bundle args = new Bundle();
        args.putInt("module_id", tab.moduleId);
        args.putString("cat_id", tab.catId);
        return args;
    }

    private static void attach(com.google.android.material.tabs.TabLayout tabLayout,
                               androidx.viewpager2.widget.ViewPager2 pager, List<String> titles) {
        if (tabLayout == null) return;
        new TabLayoutMediator(tabLayout, pager, (tab, position) ->
                tab.setText(position < titles.size() ? titles.get(position) : "")).attach();
        tabLayout.setVisibility(titles.size() > 1 ? View.VISIBLE : View.GONE);
    }
}
