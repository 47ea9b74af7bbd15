/*
 * Hosts a tab strip above a ViewPager2 for the feed screens, plus a toolbar menu for search and
 * for cycling the entry layout. onCreateView only finds the views. onViewCreated shows the tab
 * shadow for the light theme, may stiffen page dragging through reflection, attaches the tab
 * listener, starts postRefresh and adds the menu for the view's lifetime. postRefresh runs a
 * WeakFragmentTask on a background thread with a weak handle on the fragment. refreshTrigger is
 * registered in onPause and removed in onDestroyView, and FragmentAdapter serves pages from a list
 * its caller fills.
 */
package app.feed.ui;

import app.auth.ActivityHelper;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.normebex.app.R;
import com.normebex.app.ui.activities.MyMainActivity;
import com.normebex.app.ui.activities.feed.EntrySearchActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.tasks.WeakFragmentTask;
import app.events.ActivityEventListener;

public class FeedTabsFragment extends androidx.fragment.app.Fragment implements MenuProvider {

    public static final int DEFAULT_TAB = 0;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_viewpager, container, false);

        viewPager = (ViewPager2) rootView.findViewById(R.id.viewPager2);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // The tab listener is removed and tabLayout is nulled, so the field no longer holds the
        // destroyed view.
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(tabListener);
            tabLayout = null;
        }
        PrefsStore.unregisterPrefsListener(requireContext(), refreshTrigger);
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // register pref listener
        PrefsStore.registerPrefsListener(requireContext(), refreshTrigger);
    }

    @Override
    public final void onStart() {
        super.onStart();
        ((MyMainActivity) requireActivity()).expandAppBar();
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Only a theme name exactly equal to LIGHT shows the shadow.
        boolean isLightTheme = PrefsStore.getThemeName(requireContext()).equals("LIGHT");
        view.findViewById(R.id.tabShadow).setVisibility(isLightTheme ? View.VISIBLE : View.GONE);

        if (RemoteConfig.isReduceVpDragSensitivity()) {
            // The inner list's int field is multiplied by four, so 8 becomes 32. If a field is
            // absent or has another type, the exception is swallowed and dragging stays unchanged.
            // Each view has a fresh ViewPager2, so the factor is never applied twice to one pager.
            try {
                // reduce drag sensitivity by enlarging the inner recyclerview touch slop
                Field f = ViewPager2.class.getDeclaredField("j"); //NoSuchFieldException
                f.setAccessible(true);
                RecyclerView recycler = (RecyclerView) f.get(viewPager); //IllegalAccessException
                Field touchSlopField = RecyclerView.class.getDeclaredField("V");//NoSuchFieldException
                touchSlopField.setAccessible(true);
                int touchSlop = (int) touchSlopField.get(recycler); //IllegalAccessException
                touchSlopField.set(recycler, touchSlop * 4); //IllegalAccessException
            } catch (Exception ignored) {
            }
        }

        // Added here and removed in onDestroyView, so each view holds the listener once.
        tabLayout.addOnTabSelectedListener(tabListener);
        // The menu provider added below is tied to the view lifecycle owner, so the menu is
        // removed when the view is destroyed.
        postRefresh();

        // add menu items
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());
    }

    /**
     * Does nothing unless the fragment is added and not being removed. Otherwise the task runs on
     * a new single-thread executor that shuts down after it, and any exception is ignored.
     */
    public final void postRefresh() {
        final WeakFragmentRef weakRef = new WeakFragmentRef(this);
        try {
            androidx.fragment.app.Fragment f = weakRef.fragmentRef.get();
            if (f != null && f.isAdded() && !f.isRemoving()) {
                Executor singleExecutor = Executors.newSingleThreadExecutor();
                ExecutorService fixedPoolExecutor = Executors.newFixedThreadPool(3);
                Handler mainHandler = new Handler(Looper.getMainLooper());

                singleExecutor.execute(new WeakFragmentTask(weakRef, 6, f));
                ((ExecutorService) singleExecutor).shutdown();
            }
        }catch (Exception ignored) {}
    }

    /**
     * Holds the fragment only through a WeakReference, so this holder alone does not keep it
     * reachable.
     */
    public static final class WeakFragmentRef {
        @NonNull
        public final WeakReference<FeedTabsFragment> fragmentRef;
        public WeakFragmentRef(@NonNull FeedTabsFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
    }

    /**
     * Pages come straight from the list: position n returns the n-th added fragment and the count
     * is the list size, so fragments must be added in tab order.
     */
    public static final class FragmentAdapter extends FragmentStateAdapter {

        public final ArrayList<androidx.fragment.app.Fragment> fragments;

        public FragmentAdapter(@NonNull FeedTabsFragment feedTabsFragment) {
            super(feedTabsFragment);
            fragments = new ArrayList<>();
        }

        @NonNull
        @Override
        public final androidx.fragment.app.Fragment createFragment(int position) {
            // Returns the stored instance rather than a new one; an index past the list's end
            // throws IndexOutOfBoundsException.
            return fragments.get(position);
        }

        @Override
        public final int getItemCount() {
            return fragments.size();
        }

        public final void addFragment(@NonNull androidx.fragment.app.Fragment fragment) {
            fragments.add(fragment);
        }
    }

    /**
     * Initialised with the field, so onPause and onDestroyView register and unregister the same
     * instance.
     */
    public final ActivityEventListener refreshTrigger = new ActivityEventListener(this, 2);

    @Override
    public final void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_feed_tabs, menu);
    }

    @Override
    public final void onMenuClosed(@NonNull Menu menu) {

    }

    @Override
    public final boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_search) { // Search Article
            Intent intent = new Intent();
            intent.setClass(requireContext(), EntrySearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return true;
        } else if (menuItem.getItemId() == R.id.action_toggle_layout) { // change entry list layout
            // The cycle is compact, staggered grid, grid, large, then compact again. An unknown
            // value is left unchanged, yet the click still counts as handled.
            final String layoutType = PrefsStore.getEntryLayoutType(requireContext());
            if ("layout_type_compact".equals(layoutType)) {
                PrefsStore.setEntryLayoutType(requireContext(), "layout_type_staggered_grid");
            } else if ("layout_type_staggered_grid".equals(layoutType)) {
                PrefsStore.setEntryLayoutType(requireContext(), "layout_type_grid");
            } else if ("layout_type_grid".equals(layoutType)) {
                PrefsStore.setEntryLayoutType(requireContext(), "layout_type_large");
            } else if ("layout_type_large".equals(layoutType)) {
                PrefsStore.setEntryLayoutType(requireContext(), "layout_type_compact");
            }
            return true;
        }
        // Returning false leaves other items for the remaining menu handlers.
        return false;
    }

    @Override
    public final void onPrepareMenu(@NonNull Menu menu) {
        // Show/hide menu options here
        MenuItem action_search = menu.findItem(R.id.action_search);
        if (action_search != null)
            action_search.setVisible(FirebaseRemoteConfig.getInstance().getBoolean("is_show_feed_search_button"));
        MenuItem action_toggle_layout = menu.findItem(R.id.action_toggle_layout);
        if (action_toggle_layout != null) {
            // The icon previews the next layout in the toggle cycle; for example, while compact is
            // stored it shows the staggered-grid icon. The tint is applied after the icon is
            // chosen.
            final String layoutType = PrefsStore.getEntryLayoutType(requireContext());
            if ("layout_type_compact".equals(layoutType)) {
                action_toggle_layout.setIcon(R.drawable.ic_layout_stag_grid);
            } else if ("layout_type_staggered_grid".equals(layoutType)) {
                action_toggle_layout.setIcon(R.drawable.ic_layout_grid);
            } else if ("layout_type_grid".equals(layoutType)) {
                action_toggle_layout.setIcon(R.drawable.ic_layout_large);
            } else if ("layout_type_large".equals(layoutType)) {
                action_toggle_layout.setIcon(R.drawable.ic_layout_list);
            }
            ActivityHelper.applyMenuIconTint(requireContext(), action_toggle_layout);
            action_toggle_layout.setVisible(FirebaseRemoteConfig.getInstance().getBoolean("is_enable_layout_toggle"));
        }
    }

    /**
     * Only reselecting the current tab does anything, by calling PrefsStore.notifyToolbarClicked;
     * selection changes are ignored.
     */
    public final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener(){
        @Override
        public final void onTabReselected(TabLayout.Tab tab) {
            PrefsStore.notifyToolbarClicked(requireContext());
        }

        @Override
        public final void onTabSelected(TabLayout.Tab tab) {

        }

        @Override
        public final void onTabUnselected(TabLayout.Tab tab) {

        }
    };
}
