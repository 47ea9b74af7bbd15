/*
 * Hosts a tab bar over a ViewPager2 and contributes this section's items to the activity's menu.
 * The tabs are (re)built by refreshTabs, which runs a LoadTask on a one-off single-thread
 * executor. refreshTabs runs when the view is created, when the stored module JSON version differs
 * from the one remembered in moduleVersion, and through loadTabs. moduleVersion is read in
 * onCreate, kept across state saves and compared in onResume. After any pause, onResume also
 * starts a ResumeTask. Each background task reaches the fragment only through a weak-reference
 * holder. Menu actions other than the title toggle may show an interstitial first, and the chosen
 * item waits in pendingMenuItem until handleMenuAction runs.
 */
package app.muv.ui;

import app.auth.ContactUtils;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;
import app.base.BaseFragment;
import app.prefs.PrefsUtils;
import app.dispatch.LoadTask;
import app.home.FragmentPrefListener;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.ui.activities.MyMainActivity;
import com.normebex.app.ui.activities.modules.muv.MuvPostListSavedActivity;
import com.normebex.app.ui.activities.modules.muv.MuvPostListSearchActivity;
import com.google.android.material.tabs.TabLayout;

import androidx.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.analytics.AnalyticsLogger;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import app.menu.MenuCallbacks;
import tasks.ResumeTask;

public class MuvTabsFragment extends BaseFragment
    implements MenuCallbacks
{

    /**
     * Holds the chosen item while an interstitial may be showing; handleMenuAction resets it to
     * null after acting.
     */
    public MenuItem pendingMenuItem = null;

    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    /**
     * Remembered module JSON version. If onViewStateRestored receives a bundle without the key,
     * this becomes null, and onResume then skips the version check.
     */
    public String moduleVersion;
    /**
     * Set on pause; while it is true, onResume starts a ResumeTask.
     */
    public boolean pendingRefresh;

    /**
     * Registered on every resume and removed in onDestroyView; it is final so both calls see the
     * same object.
     */
    public final FragmentPrefListener prefsListener = new FragmentPrefListener(2, this);

    /**
     * Only reselecting the current tab does anything: it reports a toolbar click through
     * PrefsStore.
     */
    public final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        
        @Override
        public final void onTabSelected(TabLayout.Tab tab)
        {
        }

        @Override
        public final void onTabReselected(TabLayout.Tab tab)
        {
            PrefsStore.notifyToolbarClicked(requireContext());
        }

        @Override
        public final void onTabUnselected(TabLayout.Tab tab)
        {
        }
    };

    /**
     * The pages are the entries of a raw list, and createFragment hands back the stored instance
     * itself rather than building a new one. The list starts empty, so the adapter reports zero
     * pages until it is filled.
     */
    public static final class MuvTabsAdapter extends FragmentStateAdapter
    {

        public final ArrayList fragments;

        @Override
        public final int getItemCount()
        {
            return fragments.size();
        }

        @Override
        public final Fragment createFragment(int i)
        {
            // The list is untyped, so each entry is cast here; a non-Fragment entry would throw
            // ClassCastException.
            return (Fragment) fragments.get(i);
        }

        /** The page count (getItemCount), under the name the tab code uses. */
        public final int f()
        {
            return getItemCount();
        }

        public MuvTabsAdapter(MuvTabsFragment muvfragment)
        {
            // Passing the fragment makes the pages use this fragment's child fragment manager and
            // lifecycle.
            super(muvfragment);
            fragments = new ArrayList();
        }
    }


    /**
     * True only when the fragment is attached, is not being removed, and the DAO returns a
     * non-empty list. The query runs on the calling thread. Any exception along the way, including
     * a failed cast of the application or the database, yields false.
     */
    public static boolean hasStoredPosts(MuvTabsFragment muvTabsFragment) {
        try {
            if (muvTabsFragment == null || !muvTabsFragment.isAdded() || muvTabsFragment.isRemoving()) {
                return false;
            }
            List list = ((AppDatabase) ((MyApplication) muvTabsFragment.requireActivity().getApplicationContext())
                    .getRepository()
                    .database)
                    .muvItemDao()
                    .getAll();
            if (list != null && !list.isEmpty()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Captures the version current at creation, and onResume compares later values against it.
        moduleVersion = PrefsStore.getModuleMuvJsonVersion(requireContext());
    }

    @Override
    public final void onDestroyView()
    {
        // The listener is removed and the field cleared, so a later onDestroyView call skips this
        // block.
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(tabListener);
            tabLayout = null;
        }
        PrefsStore.unregisterPrefsListener(requireContext(), prefsListener);
        super.onDestroyView();
    }

    @Override
    public final void onPause()
    {
        pendingRefresh = true;
        super.onPause();
    }

    @Override
    public final void onPrepareMenu(Menu menu)
    {
        MenuItem menuItem = menu.findItem(R.id.action_toggle_layout);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
        MenuItem menuItem1 = menu.findItem(R.id.action_favorite);
        if (menuItem1 != null) {
            Context context = requireContext();
            // The default preferences file is named after the package plus "_preferences".
            // Example: "has_saved_muv" missing or false hides the saved-posts item, and true shows
            // it.
            menuItem1.setVisible(context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).getBoolean("has_saved_muv", false));
        }
        MenuItem menuRequest = menu.findItem(R.id.menu_request);
        if (menuRequest != null) {
            // Shown only when the remote string is non-empty; Remote Config returns an empty
            // string for an unset key, which hides the item.
            menuRequest.setVisible(!TextUtils.isEmpty(FirebaseRemoteConfig.getInstance().getString("contact_email_muv")));
        }
        MenuItem menuItemToggleTitle = menu.findItem(R.id.menu_toggle_title);
        if (menuItemToggleTitle != null) {
            boolean b = RemoteConfig.isShowMuvTitle();
            boolean b2 = true;
            // Traced through: b2 ends up equal to the stored title preference alone. Example:
            // remote false and stored true gives checked false, but the second test fails, so b2
            // stays true.
            boolean checked = b && PrefsStore.isShowMuvTitle(requireContext());
            if (!checked && !PrefsStore.isShowMuvTitle(requireContext())) {
                b2 = false;
            }
            menuItemToggleTitle.setChecked(b2);
            menuItemToggleTitle.setVisible(true);
        }
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem menuitem)
    {
        // Writes the opposite of the current check state and returns true. The new check mark is
        // applied the next time onPrepareMenu runs.
        if (menuitem.getItemId() == R.id.menu_toggle_title) {
            PrefsUtils.putBoolean(requireContext(), 0, "is_show_muv_title", !menuitem.isChecked());
            return true;
        }
        pendingMenuItem = menuitem;
        // If an interstitial is ready it is shown and the action waits in pendingMenuItem;
        // otherwise the action runs at once.
        if (((MyMainActivity) requireActivity()).isInterstitialReady()) {
            ((MyMainActivity) requireActivity()).showInterstitial(requireActivity());
        } else {
            handleMenuAction(pendingMenuItem);
        }
        // Returning false tells the menu host that this provider did not consume the item.
        return false;
    }

    @Override
    public final void onMenuClosed(Menu menu)
    {
    }

    @Override
    public final void onCreateMenu(Menu menu, MenuInflater menuinflater)
    {
        menuinflater.inflate(R.menu.menu_muv_tabs, menu);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        PrefsStore.registerPrefsListener(requireContext(), prefsListener);
        // Logs an analytics event on every resume, not only the first one.
        AnalyticsLogger.logEvent(requireContext(), "MOVIES_MODULE", "i");
        if (moduleVersion != null) {
            String jsonVersion = PrefsStore.getModuleMuvJsonVersion(requireContext());
            // Example: the remembered version "2" against a stored "3" adopts "3" and rebuilds the
            // tabs, while equal versions leave the tabs alone.
            if (!jsonVersion.equals(moduleVersion)) {
                moduleVersion = jsonVersion;
                refreshTabs();
            }
        }
        if (pendingRefresh) {
            // The weak reference lets the task hold the fragment without keeping it alive. The
            // task starts only if the fragment is still attached and is not being removed.
            ResumeTaskRef taskRef = new ResumeTaskRef(this);
            try {
                MuvTabsFragment fragment = taskRef.fragmentRef.get();
                if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                    Executor executor = Executors.newSingleThreadExecutor();
                    Executors.newFixedThreadPool(3);
                    new Handler(Looper.getMainLooper());
                    ResumeTask task = new ResumeTask(taskRef, 5, fragment);
                    // The executor is made for this one task. shutdown lets the queued task finish
                    // and then ends the thread, and any exception in this block is swallowed.
                    executor.execute(task);
                    ((ExecutorService) executor).shutdown();
                }
            } catch (Exception e) {}
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle)
    {
        // Stores the remembered version under the key that onViewStateRestored reads.
        bundle.putString("module_muv_json_version", moduleVersion);
    }

    @Override
    public final void onViewStateRestored(Bundle bundle)
    {
        super.onViewStateRestored(bundle);
        if (bundle != null) {
            moduleVersion = bundle.getString("module_muv_json_version");
        }
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        ((MyMainActivity) requireActivity()).expandAppBar();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        return layoutinflater.inflate(R.layout.fragment_tab_viewpager, viewgroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle)
    {
        viewPager = view.findViewById(R.id.viewPager2);
        tabLayout = view.findViewById(R.id.tabs);
        // Exact, case-sensitive match: only the theme name "LIGHT" shows the shadow view.
        boolean isLightTheme = PrefsStore.getThemeName(requireContext()).equals("LIGHT");
        view.findViewById(R.id.tabShadow).setVisibility(isLightTheme ? View.VISIBLE : View.GONE);
        // Runs only when the remote flag is on. The write is the last step, so a failed lookup or
        // cast reaches the empty catch with the pager unchanged.
        if (RemoteConfig.isReduceVpDragSensitivity()) {
            // Quadruple a private field of the pager's inner RecyclerView to make swiping less sensitive
            try {
                Field j = ViewPager2.class.getDeclaredField("j");
                j.setAccessible(true);
                RecyclerView recyclerView = (RecyclerView) j.get(viewPager);
                Field v = RecyclerView.class.getDeclaredField("V");
                v.setAccessible(true);
                v.set(recyclerView, (int)v.get(recyclerView) * 4);
            } catch (Exception ignored) {}
        }
        // The listener is attached before the tabs load, so the tabs it handles already have it in
        // place.
        tabLayout.addOnTabSelectedListener(tabListener);
        refreshTabs();
        // Tied to the view's lifecycle owner, so the menu items go away when this view is
        // destroyed.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());
    }

    public final void refreshTabs()
    {
        // Same pattern as the resume task: a weak holder, an attached-and-not-removing check, one
        // task on a fresh single-thread executor, and a swallowed exception.
        LoadTaskRef taskRef = new LoadTaskRef(this);
        try {
            MuvTabsFragment fragment = taskRef.fragmentRef.get();
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                Executor executor = Executors.newSingleThreadExecutor();
                Executors.newFixedThreadPool(3);
                new Handler(Looper.getMainLooper());
                LoadTask loadTask = new LoadTask(taskRef, 8, fragment);
                executor.execute(loadTask);
                ((ExecutorService) executor).shutdown();
            }
        } catch (Exception e) {}
    }

    public final void handleMenuAction(MenuItem menuItem)
    {
        // Search and saved posts each start their own activity. The request item sends an email,
        // and any other item only clears pendingMenuItem.
        if (menuItem.getItemId() == R.id.action_search) {
            Intent intent = new Intent();
            intent.setClass(requireContext(), MuvPostListSearchActivity.class);
            intent.setFlags(0x10000);
            requireActivity().startActivity(intent);
        }
        else if (menuItem.getItemId() == R.id.action_favorite) {
            Intent intent1 = new Intent();
            intent1.setClass(requireContext(), MuvPostListSavedActivity.class);
            intent1.setFlags(0x10000);
            requireActivity().startActivity(intent1);
        }
        else if (menuItem.getItemId() == R.id.menu_request) {
            // Subject shape, with R, M and T standing for the three strings: "R — [M]", or "R — [M
            // | T]" when the remote flag is on. With an app version, " [D]" is appended, where D
            // is ContactUtils.getDisplayName of the lowercased version.
            String email = getString(R.string.request) + " — [" + getString(R.string.title_muv) + "]";
            if (RemoteConfig.isSearchMuvAndTamWeb()) {
                email = getString(R.string.request) + " — [" + getString(R.string.title_muv) + " | " + getString(R.string.title_tam) + "]";
            }
            String appVersion = ContactUtils.getAppVersion(requireContext());
            String emailFinal = email;
            if (!TextUtils.isEmpty(appVersion)) {
                emailFinal = String.format("%s [%s]", email, ContactUtils.getDisplayName(appVersion.toLowerCase(Locale.US)));
            }
            String contactEmail = FirebaseRemoteConfig.getInstance().getString("contact_email_muv");
            // The recipient comes from the same remote key that decides whether the request item
            // is visible.
            ContactUtils.sendEmail(requireActivity(), emailFinal, null, contactEmail);
        }
        pendingMenuItem = null;
    }

    /**
     * A weak holder so that ResumeTask does not keep the fragment alive; fragmentRef.get() returns
     * null once the fragment has been collected.
     */
    public static final class ResumeTaskRef {
        public final WeakReference<MuvTabsFragment> fragmentRef;
        public ResumeTaskRef(MuvTabsFragment muvTabsFragment) {
            this.fragmentRef = new WeakReference<>(muvTabsFragment);
        }
    }

    /**
     * The same weak holder, for LoadTask; callers must handle fragmentRef.get() returning null.
     */
    public static final class LoadTaskRef {
        public final WeakReference<MuvTabsFragment> fragmentRef;

        public LoadTaskRef(MuvTabsFragment muvTabsFragment) {
            this.fragmentRef = new WeakReference<>(muvTabsFragment);
        }
    }

    /** Kind-free marker the preference listener reads. */
    public static final int DEFAULT_FLAG = 0;

    /** Same as refreshTabs (the name the preference listener uses). */
    public final void loadTabs() {
        refreshTabs();
    }
}
