/*
 * Hosts the mic module's tab bar and ViewPager2 and reloads the module data off the main thread.
 * reloadModuleData runs a ModuleLoadRunnable on a one-off single-thread executor when the view is
 * created and whenever the stored JSON version differs from the one recorded. Every resume after a
 * pause also starts a TaskRunnable the same way. The options menu opens the search or saved-post
 * screens, directly or after an interstitial shown by the host activity. TabPagerAdapter serves
 * pages from a list of fragments added to it.
 */
package app.ads;

import app.analytics.AnalyticsLogger;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;
import app.fragment.TaskRunnable;
import app.menu.MenuCallbacks;
import app.tasks.ModuleLoadRunnable;
import app.ui.dialog.WebPrefChangeListener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.ui.activities.MyMainActivity;
import com.normebex.app.ui.activities.modules.mic.MicPostListSavedActivity;
import com.normebex.app.ui.activities.modules.mic.MicPostListSearchActivity;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MicTabsFragment extends Fragment implements MenuCallbacks {

	public ViewPager2 viewPager;
	public TabLayout tabLayout;
	/**
	 * Recorded in onCreate, saved and restored across recreation, and compared with the stored
	 * version in onResume.
	 */
	public String lastJsonVersion;
	/**
	 * Set in onPause, so resumes that follow a pause start the TaskRunnable, while the first
	 * resume does not.
	 */
	public boolean needsReload;

	/**
	 * Holds the chosen item while an interstitial shows; openSearchOrFavorites clears it.
	 */
	public MenuItem pendingMenuItem = null;

	public static final int INITIAL_INDEX = 0;

	public final WebPrefChangeListener preferenceListener = new WebPrefChangeListener(this, 2);

	public final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
		@Override
		public final void onTabSelected(TabLayout.Tab tab) {}

		@Override
		public final void onTabUnselected(TabLayout.Tab tab) {}

		@Override
		public final void onTabReselected(TabLayout.Tab tab) {
			// Reselecting the current tab is passed on as a toolbar click through the preferences
			// store.
			PrefsStore.notifyToolbarClicked(MicTabsFragment.this.requireContext());
		}
	};

	/**
	 * False when the fragment is detached or being removed, or on any exception; otherwise reads
	 * the whole post table through the app's repository on the calling thread.
	 */
	public static boolean hasCachedPosts(MicTabsFragment fragment) {
		try {
			if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) return false;

			Context ctx = fragment.requireActivity().getApplicationContext();
			MyApplication app = (MyApplication) ctx;
			List posts = ((AppDatabase) app.getRepository().database).micPostDao().getAll();
			return posts != null && !posts.isEmpty();
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastJsonVersion = PrefsStore.getModuleMicJsonVersion(requireContext());
	}

	@Override
	public final void onDestroyView() {
		if (tabLayout != null) {
			tabLayout.removeOnTabSelectedListener(tabSelectedListener);
			tabLayout = null;
		}
		PrefsStore.unregisterPrefsListener(requireContext(), preferenceListener);
		super.onDestroyView();
	}

	@Override
	public final void onPause() {
		needsReload = true;
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		PrefsStore.registerPrefsListener(requireContext(), preferenceListener);
		AnalyticsLogger.logEvent(requireContext(), "LIVE_SPORTS_MODULE", "p");

		// The comparison runs only when a version was recorded; a different stored version reloads
		// the data and becomes the new baseline.
		if (lastJsonVersion != null) {
			String current = PrefsStore.getModuleMicJsonVersion(requireContext());
			if (!current.equals(lastJsonVersion)) {
				lastJsonVersion = current;
				reloadModuleData();
			}
		}

		if (needsReload) {
			// The task starts only while the fragment is attached and not being removed; the fresh
			// executor is shut down right after, which lets the queued task finish but accepts no
			// new ones.
			WeakFragmentRef ref = new WeakFragmentRef(this);
			try {
				MicTabsFragment inst = ref.fragment.get();
				if (inst != null && inst.isAdded() && !inst.isRemoving()) {
					Executor bg = Executors.newSingleThreadExecutor();
					Executors.newFixedThreadPool(3);
					new Handler(Looper.getMainLooper());
					bg.execute(new TaskRunnable(ref, 7, inst));
					((ExecutorService) bg).shutdown();
				}
			} catch (Exception ignored) {}
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		outState.putString("module_mic_json_version", lastJsonVersion);
	}

	@Override
	public final void onStart() {
		// The host activity has to be MyMainActivity, since the cast below fails otherwise.
		super.onStart();
		((MyMainActivity) requireActivity()).expandAppBar();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		viewPager = view.findViewById(R.id.viewPager2);
		tabLayout = view.findViewById(R.id.tabs);

		// The tab shadow shows only in the LIGHT theme.
		boolean isLight = PrefsStore.getThemeName(requireContext()).equals("LIGHT");
		View shadow = view.findViewById(R.id.tabShadow);
		shadow.setVisibility(isLight ? View.VISIBLE : View.GONE);

		if (RemoteConfig.isReduceVpDragSensitivity()) {
			// Scale a field of the pager's inner RecyclerView to make paging less drag-sensitive
			try {
				// The private fields are reached by reflection, and the touch slop is multiplied
				// by 4 (a slop of 16 becomes 64); any failure here leaves the default sensitivity.
				Field rvField = ViewPager2.class.getDeclaredField("mRecyclerView");
				rvField.setAccessible(true);
				RecyclerView rv = (RecyclerView) rvField.get(viewPager);

				Field ttField = RecyclerView.class.getDeclaredField("mTouchSlop");
				ttField.setAccessible(true);
				int current = ttField.getInt(rv);
				ttField.set(rv, current * 4);
			} catch (Exception ignored) {}
		}

		tabLayout.addOnTabSelectedListener(tabSelectedListener);
		// The listener is attached before the data load starts; the menu provider is tied to the
		// view lifecycle, so it goes away with the view.
		reloadModuleData();

		requireActivity().addMenuProvider(this, getViewLifecycleOwner());
	}

	@Override
	public final void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			lastJsonVersion = savedInstanceState.getString("module_mic_json_version");
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tab_viewpager, container, false);
	}

	@Override
	public final void onCreateMenu(Menu menu, MenuInflater inflater) { inflater.inflate(R.menu.menu_module_tabs, menu); }

	@Override
	public final boolean onMenuItemSelected(MenuItem item) {
		// The item is kept so it can still be opened after the interstitial; with no interstitial
		// ready, it opens right away. Returning false leaves the event unconsumed.
		pendingMenuItem = item;
		if (((MyMainActivity) requireActivity()).isInterstitialReady()) {
			((MyMainActivity) requireActivity()).showInterstitial(requireActivity());
		} else {
			openSearchOrFavorites(pendingMenuItem);
		}
		return false;
	}

	@Override
	public final void onMenuClosed(Menu menu) {}

	@Override
	public final void onPrepareOptionsMenu(Menu menu) {
		// The layout toggle is always hidden; favorites shows only when "has_saved_mic" is true in
		// the default preferences.
		MenuItem viewToggle = menu.findItem(R.id.action_toggle_layout);
		if (viewToggle != null) viewToggle.setVisible(false);

		MenuItem favItem = menu.findItem(R.id.action_favorite);
		if (favItem != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
			boolean hasFav = prefs.getBoolean("has_saved_mic", false);
			favItem.setVisible(hasFav);
		}
	}

	/**
	 * Any other item id launches nothing but still clears pendingMenuItem.
	 */
	public final void openSearchOrFavorites(MenuItem item) {
		if (item.getItemId() == R.id.action_search) {
			Intent i = new Intent();
			i.setClass(requireContext(), MicPostListSearchActivity.class);
			i.setFlags(65536);
			requireActivity().startActivity(i);
		} else if (item.getItemId() == R.id.action_favorite) {
			Intent i = new Intent();
			i.setClass(requireContext(), MicPostListSavedActivity.class);
			i.setFlags(65536);
			requireActivity().startActivity(i);
		}
		pendingMenuItem = null;
	}

	/**
	 * Same attach check and one-off executor as in onResume, running ModuleLoadRunnable instead.
	 */
	public final void reloadModuleData() {
		WeakFragmentHolder holder = new WeakFragmentHolder(this);
		try {
			MicTabsFragment inst = holder.fragment.get();
			if (inst != null && inst.isAdded() && !inst.isRemoving()) {
				Executor bg = Executors.newSingleThreadExecutor();
				Executors.newFixedThreadPool(3);
				new Handler(Looper.getMainLooper());
				bg.execute(new ModuleLoadRunnable(holder, 4, inst));
				((ExecutorService) bg).shutdown();
			}
		} catch (Exception ignored) {}
	}

	/**
	 * Holds the fragment weakly for ModuleLoadRunnable; WeakFragmentRef below has the same shape
	 * and is used for TaskRunnable.
	 */
	public static final class WeakFragmentHolder {
		public final WeakReference<MicTabsFragment> fragment;

		public WeakFragmentHolder(MicTabsFragment f) {
			this.fragment = new WeakReference<>(f);
		}
	}

	public static final class WeakFragmentRef {
		public final WeakReference<MicTabsFragment> fragment;

		public WeakFragmentRef(MicTabsFragment f) {
			this.fragment = new WeakReference<>(f);
		}
	}

	/**
	 * The page count is the list size and createFragment returns the stored instance at that
	 * index, so fragments have to be added before the pager asks for them.
	 */
	public static final class TabPagerAdapter extends FragmentStateAdapter {
		public final ArrayList fragments = new ArrayList<>();

		public TabPagerAdapter(MicTabsFragment parent) {
			super(parent);
		}

		@Override
		public final Fragment createFragment(int pos) {
			return (Fragment) this.fragments.get(pos);
		}

		public final void addFragment(Fragment frag) {
			this.fragments.add(frag);
		}

		@Override
		public final int getItemCount() {
			return this.fragments.size();
		}
	}
}
