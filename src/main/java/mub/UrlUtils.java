/*
 * Hosts a tab strip over a ViewPager2 whose pages are filled by a background ModuleLoadRunnable,
 * started from reloadModuleData. lastJsonVersion holds the JSON version the tabs were built from
 * and is saved across recreation. Two places compare it with the stored value: the preference
 * listener, which is active only between onResume and onPause, and onResume itself, which catches
 * changes made while the listener was off. The fragment is also a MenuProvider bound to its view
 * lifecycle, so its search and saved items exist only while the view does. The saved item's
 * visibility is refreshed by invalidating the menu when has_saved_mub changes.
 */
package mub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.normebex.app.R;
import com.normebex.app.ui.activities.modules.mub.MubPostListSavedActivity;
import com.normebex.app.ui.activities.modules.mub.MubPostListSearchActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import app.analytics.AnalyticsLogger;
import app.auth.PrefsStore;
import app.menu.MenuCallbacks;
import app.tasks.ModuleLoadRunnable;

/**
 * The Mub home, opened by the drawer's Mub item: one tab per Mub category, each listing the
 * category's posts ({@link app.ads.PostListFragment}, rows of the Mub post worker). The tabs are
 * rebuilt when "module_mub_json_version" changes. The menu opens the Mub search and, once a Mub
 * post was saved ("has_saved_mub"), the saved list. Reselecting a tab scrolls its list to the top.
 */
public class UrlUtils extends Fragment implements MenuCallbacks {

    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    /**
     * The version string the current tabs reflect; a different stored value means the tabs are
     * stale.
     */
    public String lastJsonVersion;

    /**
     * Both branches check isAdded because requireContext and requireActivity throw once the
     * fragment is detached; the version branch also skips a fragment that is being removed.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (prefs, key) -> {
        if ("module_mub_json_version".equals(key) && isAdded() && !isRemoving()) {
            String current = PrefsStore.getModuleMubJsonVersion(requireContext());
            // Equal versions mean nothing changed, so rewriting the same value does not rebuild
            // the tabs.
            if (!current.equals(lastJsonVersion)) {
                lastJsonVersion = current;
                reloadModuleData();
            }
        } else if ("has_saved_mub".equals(key) && isAdded()) {
            requireActivity().invalidateOptionsMenu();
        }
    };

    /**
     * Only reselection does anything; selecting or leaving a tab needs no work here.
     */
    public final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {}

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {}

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            PrefsStore.notifyToolbarClicked(requireContext());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment keeps the version it had before, so a change made in the meantime
        // is still caught in onResume; a fresh fragment starts from the stored value.
        lastJsonVersion = savedInstanceState != null
                ? savedInstanceState.getString("module_mub_json_version")
                : PrefsStore.getModuleMubJsonVersion(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_viewpager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewPager = view.findViewById(R.id.viewPager2);
        tabLayout = view.findViewById(R.id.tabs);
        // The shadow under the tabs is optional in the layout and is shown only with the LIGHT
        // theme.
        View shadow = view.findViewById(R.id.tabShadow);
        if (shadow != null) {
            shadow.setVisibility("LIGHT".equals(PrefsStore.getThemeName(requireContext())) ? View.VISIBLE : View.GONE);
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // Tabs are always loaded when a view is made, whatever the version, because a new view has
        // no pages yet.
        reloadModuleData();
        // Passing the view lifecycle owner removes the menu items when the view is destroyed.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so the listener does not see
        // preference changes made while the fragment is paused.
        PrefsStore.registerPrefsListener(requireContext(), preferenceListener);
        AnalyticsLogger.logEvent(requireContext(), "MUB_MODULE", "p");
        String current = PrefsStore.getModuleMubJsonVersion(requireContext());
        // The null check skips the comparison when no version was saved; otherwise, for example,
        // tabs built from version a with b now stored are reloaded and b is recorded.
        if (lastJsonVersion != null && !current.equals(lastJsonVersion)) {
            lastJsonVersion = current;
            reloadModuleData();
        }
    }

    @Override
    public void onPause() {
        PrefsStore.unregisterPrefsListener(requireContext(), preferenceListener);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (tabLayout != null) {
            // Removing the listener keeps the old TabLayout from calling into this fragment after
            // its view is gone.
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
            tabLayout = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("module_mub_json_version", lastJsonVersion);
    }

    /** Loads the categories off the UI thread; the tabs are set on the UI thread afterwards. */
    public final void reloadModuleData() {
        // Skipped while the fragment is detached or being removed, since the task would then have
        // no usable fragment.
        if (!isAdded() || isRemoving()) return;
        // Each call creates its own single-thread executor, so overlapping reloads run on separate
        // threads; the weak holder lets the fragment be collected while a load runs.
        Executors.newSingleThreadExecutor().execute(new ModuleLoadRunnable(new WeakFragmentHolder(this), 5, this));
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_module_tabs, menu);
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        // The layout toggle from the shared tab menu is never shown here.
        MenuItem toggle = menu.findItem(R.id.action_toggle_layout);
        if (toggle != null) toggle.setVisible(false);
        MenuItem favItem = menu.findItem(R.id.action_favorite);
        if (favItem != null) {
            Context ctx = requireContext();
            // Defaults to false, so the saved item stays hidden until a Mub post has been saved.
            favItem.setVisible(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("has_saved_mub", false));
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        Class<?> target = null;
        if (item.getItemId() == R.id.action_search) target = MubPostListSearchActivity.class;
        else if (item.getItemId() == R.id.action_favorite) target = MubPostListSavedActivity.class;
        // Returning false for other items leaves them to other menu providers.
        if (target == null) return false;
        Intent intent = new Intent(requireContext(), target);
        // NO_ANIMATION suppresses the activity transition for both targets.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        requireActivity().startActivity(intent);
        return true;
    }

    /** Weak holder for the module-load task, so the task does not keep the fragment alive. */
    public static final class WeakFragmentHolder {
        public final WeakReference<UrlUtils> fragment;

        public WeakFragmentHolder(UrlUtils f) {
            this.fragment = new WeakReference<>(f);
        }
    }

    /** The category pages, in tab order. */
    public static final class TabPagerAdapter extends FragmentStateAdapter {
        /**
         * Pages are held as created instances; position i returns the fragment added i-th, so tab
         * order is the order of addFragment calls.
         */
        public final ArrayList<Fragment> fragments = new ArrayList<>();

        public TabPagerAdapter(UrlUtils parent) {
            super(parent);
        }

        @Override
        public Fragment createFragment(int pos) {
            return fragments.get(pos);
        }

        public void addFragment(Fragment frag) {
            fragments.add(frag);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }
}
