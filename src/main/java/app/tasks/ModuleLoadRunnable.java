/*
 * The run path resolves the host fragment from a weak holder typed by kind, calls loadTabs off the
 * UI thread, and posts showTabs to the host's activity; a gone host or any exception stops it
 * quietly. loadTabs and the static sync methods share one pattern. storeSource writes the source
 * address, the config's categories become numbered rows with a source id and sort key, and a
 * transaction replaces the table. showTabs then builds one page per tab in a ViewPager2 and links
 * a TabLayout to it.
 */
package app.tasks;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.normebex.app.MyApplication;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.modules.ModuleCategory;
import com.normebex.app.model.modules.ModuleConfig;

import java.util.ArrayList;
import java.util.List;

import app.ads.MicPostListFragment;
import app.ads.MicTabsFragment;
import app.ads.PostListFragment;
import app.auth.BundleConverter;
import app.common.EmptyStateFragment;
import com.normebex.app.model.modules.mav.SubModuleMav;
import com.normebex.app.model.modules.muv.ModuleMuv;
import modules.MicModule;
import modules.MubModule;
import modules.MuvModule;
import modules.SubModule;
import mub.UrlUtils;

/**
 * Builds the category tabs of a module on a background thread and shows them on the UI thread:
 * kind 4 the Mic tabs ({@link MicTabsFragment}, one {@link MicPostListFragment} per category),
 * kind 5 the Mub home ({@link UrlUtils}, one {@link PostListFragment} per category).
 * The categories come from the "categories" of the module's remote JSON; they are written to the
 * module's category table (which the workers read), so a module without them in its JSON keeps
 * the rows already stored. Each page gets the arguments "module_id" and "cat_id" (the row's id at
 * the source: a Blogger label or a WordPress category); no category gives one empty-state page.
 */
public final class ModuleLoadRunnable implements Runnable {
    /**
     * A MicTabsFragment.WeakFragmentHolder for kind 4, else a UrlUtils.WeakFragmentHolder; run
     * casts it by kind.
     */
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
        /**
         * Position among the kept categories, starting at 1, as set by the sync loops.
         */
        public final int moduleId;
        public final String title;
        /**
         * The source id from categoryId; it is empty for a WordPress category that has no id.
         */
        public final String catId;

        public Tab(int moduleId, String title, String catId) {
            this.moduleId = moduleId;
            this.title = title;
            this.catId = catId;
        }
    }

    @Override
    public void run() {
        // Every kind other than 4 is treated as Mub, so kind must match the holder's type or the
        // cast fails.
        Fragment target = kind == 4
                ? ((MicTabsFragment.WeakFragmentHolder) holder).fragment.get()
                : ((UrlUtils.WeakFragmentHolder) holder).fragment.get();
        // The host may have been collected or may have left its activity while this task waited
        // for a thread.
        if (target == null || !target.isAdded() || target.isRemoving()) return;
        final List<Tab> tabs;
        try {
            // A failure reading the config or the database drops the whole update, and the pages
            // already shown stay.
            tabs = loadTabs(target.requireContext().getApplicationContext(), kind);
        } catch (Exception e) {
            return;
        }
        try {
            // requireActivity throws if the host detached after the check above; that is
            // swallowed, and showTabs checks again on the UI thread.
            target.requireActivity().runOnUiThread(() -> showTabs(target, tabs));
        } catch (Exception ignored) {}
    }

    /**
     * Syncs the module's category rows (mic_modules / mub_modules, the table its post worker reads
     * each tab's order from) from the "categories" of its JSON, then returns the rows as tabs in
     * order; a module without categories in its JSON keeps the stored rows, and a row without a
     * title gets no tab.
     */
    public static List<Tab> loadTabs(Context context, int kind) {
        AppDatabase db = (AppDatabase) ((MyApplication) context.getApplicationContext()).getRepository().database;
        // Kind 4 reads the Mic JSON; every other kind reads the Mub JSON.
        ModuleConfig config = kind == 4 ? BundleConverter.getModuleMic(context) : BundleConverter.getModuleMub(context);
        // The source address is written even when the config has no categories and no rows are
        // rewritten.
        storeSource(context, kind == 4 ? "mic" : "mub", config);
        if (config != null && config.categories != null && !config.categories.isEmpty()) {
            // Blogger mode here needs both a url and a blog id; it decides the fallback id and
            // sort key below.
            boolean isBlogger = !TextUtils.isEmpty(config.url) && !TextUtils.isEmpty(config.googleBlogId);
            List<MicModule> micRows = new ArrayList<>();
            List<MubModule> mubRows = new ArrayList<>();
            for (ModuleCategory category : config.categories) {
                // Skipped categories take no number, so numbers stay consecutive: titles A, empty,
                // B give rows with moduleId 1 and 2.
                if (category == null || TextUtils.isEmpty(category.title)) continue;
                if (kind == 4) {
                    MicModule row = new MicModule();
                    row.moduleId = micRows.size() + 1;
                    row.title = category.title;
                    row.id = categoryId(category, isBlogger);
                    // Mic rows keep the sort key in moduleKey; Mub rows keep the same value in
                    // categoryName.
                    row.moduleKey = orderBy(category, isBlogger);
                    micRows.add(row);
                } else {
                    MubModule row = new MubModule();
                    row.moduleId = mubRows.size() + 1;
                    row.title = category.title;
                    row.id = categoryId(category, isBlogger);
                    row.categoryName = orderBy(category, isBlogger);
                    mubRows.add(row);
                }
            }
            // Delete and insert run in one transaction, so a failed insert rolls back the delete
            // and the old rows remain.
            db.runInTransaction(() -> {
                if (kind == 4) {
                    db.micModuleDao().deleteAll();
                    db.micModuleDao().insertAll(micRows);
                } else {
                    db.mubModuleDao().deleteAll();
                    db.mubModuleDao().insertAll(mubRows);
                }
            });
        }
        // Tabs are read back from the table rather than from the config, so stored rows still give
        // tabs when the JSON has no categories.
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

    /**
     * Writes the Mav home's tabs (sub_modules, which TabsFragment and the Mav workers read) from the
     * "categories" of module_mav_json: a YouTube list for type "youtube", else a post category with
     * its layout and order. A module without categories keeps the stored rows. Call off the main
     * thread.
     */
    public static void syncMavTabs(Context context) {
        SubModuleMav config = BundleConverter.getSubModuleMav(context);
        storeSource(context, "mav", config);
        // No config or no categories leaves sub_modules as stored; the source address above is
        // still written.
        if (config == null || config.categories == null || config.categories.isEmpty()) return;
        boolean isBlogger = !TextUtils.isEmpty(config.url) && !TextUtils.isEmpty(config.googleBlogId);
        List<SubModule> rows = new ArrayList<>();
        for (ModuleCategory category : config.categories) {
            if (category == null || TextUtils.isEmpty(category.title)) continue;
            SubModule row = new SubModule();
            row.moduleId = rows.size() + 1;
            row.title = category.title;
            row.id = categoryId(category, isBlogger);
            row.layoutType = category.layoutType;
            row.isChannel = category.isChannel;
            // Only type "youtube", in any letter case, marks a YouTube list; any other or missing
            // type is a post category.
            row.subModuleType = "youtube".equalsIgnoreCase(category.type) ? "sub_module_youtube" : "sub_module_mav";
            row.slug = orderBy(category, isBlogger);
            rows.add(row);
        }
        // The database is fetched only after the rows are built, so a config without categories
        // never touches it.
        AppDatabase db = (AppDatabase) ((MyApplication) context.getApplicationContext()).getRepository().database;
        db.runInTransaction(() -> {
            db.subModuleDao().deleteAll();
            db.subModuleDao().insertAll(rows);
        });
    }

    /** The Muv tabs (muv_modules, which MuvTabsFragment and MuvPostWorker read), as {@link #syncMavTabs}. */
    public static void syncMuvTabs(Context context) {
        ModuleMuv config = BundleConverter.getModuleMuv(context);
        storeSource(context, "muv", config);
        if (config == null || config.categories == null || config.categories.isEmpty()) return;
        boolean isBlogger = !TextUtils.isEmpty(config.url) && !TextUtils.isEmpty(config.googleBlogId);
        List<MuvModule> rows = new ArrayList<>();
        for (ModuleCategory category : config.categories) {
            if (category == null || TextUtils.isEmpty(category.title)) continue;
            MuvModule row = new MuvModule();
            row.moduleId = rows.size() + 1;
            row.title = category.title;
            row.id = categoryId(category, isBlogger);
            // Muv rows keep the sort key in categoryKey.
            row.categoryKey = orderBy(category, isBlogger);
            rows.add(row);
        }
        AppDatabase db = (AppDatabase) ((MyApplication) context.getApplicationContext()).getRepository().database;
        db.runInTransaction(() -> {
            db.muvModuleDao().deleteAll();
            db.muvModuleDao().insertAll(rows);
        });
    }

    /**
     * Writes the module's source address from its JSON: the url as "blogger_<module>_api_base_url"
     * with a google_blog_id, else as "wp_<module>_api_base_url". Runs after each remote fetch
     * (RemoteConfig.storeModuleVersions) and as a module's tabs are built.
     */
    public static void storeSource(Context context, String module, ModuleConfig config) {
        // No config writes nothing, so both stored addresses stay as they were.
        if (config == null) return;
        // A non-empty google_blog_id alone picks Blogger here, even with an empty url.
        boolean blogger = !TextUtils.isEmpty(config.googleBlogId);
        // The other source's address is cleared, so a module moved to another source matches that one only.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("blogger_" + module + "_api_base_url", blogger ? config.url : "")
                .putString("wp_" + module + "_api_base_url", blogger ? "" : config.url).apply();
    }

    /** The category's id at the source: its id, else (Blogger) its title as the label. */
    private static String categoryId(ModuleCategory category, boolean isBlogger) {
        // Example: id "12" gives "12"; no id with Blogger gives the title, e.g. "News", as the
        // label; no id otherwise gives "".
        return !TextUtils.isEmpty(category.id) ? category.id : (isBlogger ? category.title : "");
    }

    /**
     * A category's own orderBy wins; otherwise a Blogger module gets "published" and a WordPress
     * one gets "date".
     */
    private static String orderBy(ModuleCategory category, boolean isBlogger) {
        return !TextUtils.isEmpty(category.orderBy) ? category.orderBy : (isBlogger ? "published" : "date");
    }

    /**
     * Rebuilds the pager from scratch on each call: new page fragments and a new adapter replace
     * whatever was shown.
     */
    public static void showTabs(Fragment host, List<Tab> tabs) {
        // Runs on the UI thread after the background read, so the host may have lost its view in
        // the meantime.
        if (!host.isAdded() || host.isRemoving() || host.getView() == null) return;
        ArrayList<String> titles = new ArrayList<>();
        List<Fragment> pages = new ArrayList<>();
        for (Tab tab : tabs) {
            // The host's type, not kind, picks the page class: MicPostListFragment under
            // MicTabsFragment, PostListFragment otherwise.
            Fragment page = host instanceof MicTabsFragment ? new MicPostListFragment() : new PostListFragment();
            page.setArguments(pageArgs(tab));
            pages.add(page);
            titles.add(tab.title);
        }
        // With no tabs there is still one page, so the pager is never empty; titles stays empty,
        // so the tab strip is hidden.
        if (pages.isEmpty()) pages.add(new EmptyStateFragment());
        if (host instanceof MicTabsFragment) {
            MicTabsFragment f = (MicTabsFragment) host;
            MicTabsFragment.TabPagerAdapter adapter = new MicTabsFragment.TabPagerAdapter(f);
            for (Fragment page : pages) adapter.addFragment(page);
            f.viewPager.setAdapter(adapter);
            attach(f.tabLayout, f.viewPager, titles);
        } else {
            // Any host other than MicTabsFragment is cast to UrlUtils.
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

    private static void attach(TabLayout tabLayout, ViewPager2 pager, List<String> titles) {
        // A layout without a tab strip keeps the pager but shows no titles.
        if (tabLayout == null) return;
        // Positions past the titles, such as the single empty-state page, get an empty label.
        new TabLayoutMediator(tabLayout, pager, (tab, position) ->
                tab.setText(position < titles.size() ? titles.get(position) : "")).attach();
        // One title or none hides the strip: a single tab needs no switching, and the empty-state
        // page has no title.
        tabLayout.setVisibility(titles.size() > 1 ? View.VISIBLE : View.GONE);
    }
}
