/*
 * Hosts a ViewPager2 and TabLayout whose pages are built off the main thread: loadTabs passes a
 * weak handle to DispatchTask on a one-shot executor, and TabsLoader reads the same TabsLoadRef
 * type to install the adapter and tab titles. The module JSON version from PrefsStore is tracked
 * across onCreate, saved state and resume, and a change reloads the tabs. It also supplies an
 * options menu for search, saved posts and email, and enqueues a one-time kind update job the
 * first time the flag is unset.
 */
package app.home;

import app.analytics.AnalyticsLogger;
import app.auth.ActivityHelper;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;
import app.base.BaseFragment;
import dialogs.LegalDocsDialogFragment;
import app.dispatch.DispatchTask;
import app.prefs.PrefsUtils;
import app.tasks.BackgroundTask;
import app.youtube.YoutubeListFragment;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.service.modules.youtube.YoutubeKindDetailWorker;
import com.normebex.app.ui.activities.MyMainActivity;
import com.normebex.app.ui.activities.modules.mav.MavPostListSavedActivity;
import com.normebex.app.ui.activities.modules.mav.MavPostListSearchActivity;
import com.normebex.app.ui.activities.youtube.YoutubeSearchActivity;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.core.view.MenuProvider;

public class TabsFragment extends BaseFragment implements MenuProvider {

  public static final int DEFAULT_TAB_INDEX = 0;

  public TabLayout tabLayout;

  public ViewPager2 viewPager;
  /**
   * Last module JSON version seen. Read in onCreate, saved and restored under the key
   * module_mav_json_version, and compared in onResume to decide whether to reload the tabs.
   */
  public String mavJsonVersion;
  /**
   * Starts false and is set true on each pause, so the background refresh in onResume runs only
   * after the fragment has been paused at least once.
   */
  public boolean needsRefresh;
  /**
   * Holds the item picked in onMenuItemSelected; handleMenuAction sets it back to null at its end.
   */
  public MenuItem selectedMenuItem = null;

  public TabsFragment() {

  }

  /**
   * Registered in onResume and unregistered in onDestroyView, using this same instance for both
   * calls.
   */
  public final FragmentPrefListener dataCallback = new FragmentPrefListener(0, this);

  /**
   * Only reselecting the current tab does anything: it reports a toolbar click through PrefsStore.
   * Selecting or leaving a tab is ignored.
   */
  public final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
      PrefsStore.notifyToolbarClicked(requireContext());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }
  };

  /**
   * Serves pages from a list filled through addPage before the adapter is set on the pager.
   * createFragment returns the stored instance, not a new one, and other code reads pages directly
   * to inspect the page at a position.
   */
  public static final class TabPagerAdapter extends FragmentStateAdapter {

    public final ArrayList<Fragment> pages = new ArrayList<>();

    public TabPagerAdapter(TabsFragment fragment) {
      super(fragment);
    }

    @Override
    public Fragment createFragment(int i) {
      return pages.get(i);
    }

    public void addPage(Fragment page) {
      pages.add(page);
    }

    @Override
    public int getItemCount() {
      return pages.size();
    }

    /** The page count (getItemCount), under the name the tab code uses. */
    public int f() {
      return getItemCount();
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Seeds the version that onResume compares. onViewStateRestored may overwrite it with the
    // saved value.
    mavJsonVersion = PrefsStore.getModuleMavJsonVersion(requireContext());
  }

  @Override
  public final boolean onMenuItemSelected(MenuItem item) {
    // The terms item always opens the legal docs dialog and is reported as consumed, without going
    // through the interstitial check.
    if (item.getItemId() == R.id.menu_youtube_terms) {
      LegalDocsDialogFragment.newInstance(false).show(getParentFragmentManager(), "legalDocsFragment");
      return true;
    }

    this.selectedMenuItem = item;

    // When an interstitial is ready, the ad is shown and the item is only stored, so
    // handleMenuAction does not run here. Otherwise the action runs at once.
    if (((MyMainActivity) requireActivity()).isInterstitialReady()) {
      ((MyMainActivity) requireActivity()).showInterstitial(requireActivity());
    } else {
      handleMenuAction(selectedMenuItem);
    }

    return false;
  }

  /**
   * Weak handle so queued loading work does not hold the fragment alive. The code that receives it
   * re-checks get() for null, attachment and removal.
   */
  public static final class TabsLoadRef {

    public final WeakReference<TabsFragment> fragment;

    public TabsLoadRef(TabsFragment fragment) {
      this.fragment = new WeakReference<>(fragment);
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_tab_viewpager, container, false);
  }

  @Override
  public final void onDestroyView() {
    // Removes the listener before clearing the reference. viewPager is left set.
    if (tabLayout != null) {
      tabLayout.removeOnTabSelectedListener(tabSelectedListener);
      tabLayout = null;
    }

    PrefsStore.unregisterPrefsListener(requireContext(), dataCallback);

    super.onDestroyView();
  }

  @Override
  public final void onPause() {
    // Marks that the next onResume should start the background refresh.
    needsRefresh = true;
    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();

    // The listener is registered on every resume, while it is unregistered only in onDestroyView.
    PrefsStore.registerPrefsListener(requireContext(), dataCallback);
    AnalyticsLogger.logEvent(requireContext(), "MAV_MODULE", "r");

    // A null version skips the check. Otherwise a different stored version is recorded and the
    // tabs are reloaded. For example, saved "3" against current "4" reloads and keeps "4".
    if (mavJsonVersion != null) {
      String _version = PrefsStore.getModuleMavJsonVersion(requireContext());
      if (!_version.equals(mavJsonVersion)) {
        mavJsonVersion = _version;
        loadTabs();
      }
    }

    // The fragment is re-checked as added and not removing. BackgroundTask then runs once on a new
    // single-thread executor. Calling shutdown right after still lets that queued task finish, and
    // the executor takes no further work.
    if (needsRefresh) {
      ResumeTaskRef task = new ResumeTaskRef(this);

      try {
        final TabsFragment refFragment = task.fragment.get();
        if (refFragment != null && refFragment.isAdded() && !refFragment.isRemoving()) {
          Executor mService;
          Executor mPool = Executors.newFixedThreadPool(3);
          Handler handler = new Handler(Looper.getMainLooper());
          mService = Executors.newSingleThreadExecutor();
          mService.execute(new BackgroundTask(task, 4, refFragment));
          ((ExecutorService) mService).shutdown();
        }
      } catch (Exception ignored) {

      }
    }
  }

  /**
   * Weak handle given to BackgroundTask on resume; RefreshTask kind 0 reads this type as well.
   */
  public static final class ResumeTaskRef {
    public final WeakReference<TabsFragment> fragment;

    public ResumeTaskRef(TabsFragment fragment) {
      this.fragment = new WeakReference<>(fragment);
    }
  }

  @Override
  public final void onCreateMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_mav_tabs, menu);

  }

  @Override
  public final void onMenuClosed(Menu menu) {

  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    // Saves the version under the key that onViewStateRestored reads back.
    outState.putString("module_mav_json_version", mavJsonVersion);
  }

  @Override
  public final void onStart() {
    super.onStart();

    ((MyMainActivity) requireActivity()).expandAppBar();
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    viewPager = view.findViewById(R.id.viewPager2);
    tabLayout = view.findViewById(R.id.tabs);

    // The shadow under the tabs is shown only when the theme name is exactly LIGHT.
    boolean b = PrefsStore.getThemeName(requireContext()).equals("LIGHT");
    view.findViewById(R.id.tabShadow).setVisibility(b ? View.VISIBLE : View.GONE);

    // Runs only when the remote flag is on. The lookups rely on internal field names of the pager
    // and RecyclerView. Any failure, such as a missing field or a wrong type, is swallowed and the
    // default sensitivity is kept.
    if (RemoteConfig.isReduceVpDragSensitivity()) {
      // Raise the touch slop of the pager's inner RecyclerView so swipes need a longer drag
      try {
        Field fieldRecyclerView = ViewPager2.class.getDeclaredField("j");
        fieldRecyclerView.setAccessible(true);
        RecyclerView recyclerView = (RecyclerView) fieldRecyclerView.get(viewPager);

        Field fieldTouchSlop = RecyclerView.class.getDeclaredField("V");
        fieldTouchSlop.setAccessible(true);
        int touchSlop = (int) fieldTouchSlop.get(recyclerView);

        // For example, a slop of 8 becomes 32.
        fieldTouchSlop.set(recyclerView, touchSlop * 4);
      } catch (Exception ignored) {

      }
    }

    tabLayout.addOnTabSelectedListener(tabSelectedListener);

    // One-time flag. It is written to the default preferences file (package name plus
    // "_preferences") before the job is enqueued, so later view creations skip the job even if it
    // has not run yet.
    boolean is_youtube_kinds_updated = PrefsUtils.getBoolean(requireContext(), 0, "is_youtube_kinds_updated", false);

    if (!is_youtube_kinds_updated) {
      requireContext().getSharedPreferences(requireContext().getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().
          putBoolean("is_youtube_kinds_updated", true).apply();

      HashMap map = new HashMap<>();
      Data inputData = new Data(map);
      OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(YoutubeKindDetailWorker.class);
      requestBuilder.setInputData(inputData);
      OneTimeWorkRequest oneTimeWorkRequest = requestBuilder.build();

      // A unique name with KEEP means a request is dropped if work under that name is still
      // pending or running.
      WorkManager.getInstance(requireContext()).beginUniqueWork(
          "kind_update_work",
          ExistingWorkPolicy.KEEP,
          oneTimeWorkRequest
      ).enqueue();
    }

    // Tabs load on every view creation. The menu provider is tied to the view lifecycle, so it
    // goes away with the view.
    loadTabs();
    requireActivity().addMenuProvider(TabsFragment.this, getViewLifecycleOwner());
  }

  @Override
  public final void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);

    // Null on first creation, which keeps the value read in onCreate.
    if (savedInstanceState != null) {
      mavJsonVersion = savedInstanceState.getString("module_mav_json_version");
    }
  }

  /**
   * Runs search, favorites or send, based on the item id. Any other id does nothing.
   * selectedMenuItem is cleared in every case.
   */
  public final void handleMenuAction(MenuItem item) {
    if (item.getItemId() == R.id.action_search) {
      boolean isYoutubeTabListSelected = false;

      // The current page decides the search screen. A missing adapter, an empty adapter or any
      // lookup error leaves the flag false, so the post search screen opens.
      try {
        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
        if (adapter != null && adapter.f() > 0) {
          int position = viewPager.getCurrentItem();
          Fragment fragment = adapter.pages.get(position);
          isYoutubeTabListSelected = fragment instanceof YoutubeListFragment;
        }
      } catch (Exception ignored) {

      }

      if (isYoutubeTabListSelected) {
        Bundle bundle = new Bundle();
        FragmentActivity activity = requireActivity();

        Intent payload = new Intent();
        payload.putExtra("i_bundle", bundle);
        payload.setClass(activity.getApplicationContext(), YoutubeSearchActivity.class);
        payload.setFlags(65536);

        // A failure to start is ignored only on this branch. The other start calls can throw.
        try {
          activity.startActivity(payload);
        } catch (Exception ignored) {

        }
      } else {
        Intent payload = new Intent();
        payload.setClass(requireContext(), MavPostListSearchActivity.class);
        payload.setFlags(65536);
        Intent finalPayload = payload;
        requireActivity().startActivity(finalPayload);
      }
    } else if (item.getItemId() == R.id.action_favorite) {
      Intent payload = new Intent();
      payload.setClass(requireContext(), MavPostListSavedActivity.class);
      payload.setFlags(65536);
      requireActivity().startActivity(payload);
    } else if (item.getItemId() == R.id.menu_send) {
      // Base subject. A non-empty subject tag is lowercased, passed through formatSubjectTag and
      // appended in brackets. For example, tag "ABC" appends "[" plus the formatted "abc" plus
      // "]".
      String subject = String.format("%s — [%s | %s]",
          getString(R.string.send),
          getString(R.string.title_video),
          getString(R.string.title_audio));

      String s = ActivityHelper.getSubjectTag(requireContext());

      if (!TextUtils.isEmpty(s)) {
        String s2 = ActivityHelper.formatSubjectTag(s.toLowerCase(Locale.US));
        String format = String.format("%s [%s]", subject, s2);
        subject = format;
      }

      String recipient = RemoteConfig.getContactEmail();
      String message = null;

      // The message body is passed as null, and the recipient comes from remote config.
      ActivityHelper.sendEmail(requireActivity(), subject, message, recipient);
    }

    selectedMenuItem = null;
  }

  /**
   * Schedules tab building only while the fragment is added and not being removed. DispatchTask,
   * with kind 7, gets a weak handle on a fresh single-thread executor, which is shut down after
   * that single submission. Any scheduling error is ignored.
   */
  public final void loadTabs() {
    TabsLoadRef ref = new TabsLoadRef(this);

    try {
      final TabsFragment fragment = ref.fragment.get();
      if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
        Executor mService;
        Executor mPool = Executors.newFixedThreadPool(3);
        Handler handler = new Handler(Looper.getMainLooper());
        mService = Executors.newSingleThreadExecutor();
        mService.execute(new DispatchTask(ref, 7, fragment));
        ((ExecutorService) mService).shutdown();
      }
    } catch (Exception ignored) {

    }
  }

  @Override
  public final void onPrepareMenu(Menu menu) {
    // The layout toggle is always hidden here.
    MenuItem item = menu.findItem(R.id.action_toggle_layout);
    if (item != null) {
      item.setVisible(false);
    }

    item = menu.findItem(R.id.action_favorite);
    if (item != null) {
      Context context = requireContext();
      // Favorites shows only when has_saved_mav is true in the default preferences file; it is
      // hidden when the key is absent.
      boolean has_saved_mav = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
          .getBoolean("has_saved_mav", false);
      item.setVisible(has_saved_mav);
    }

    MenuItem menu_send = menu.findItem(R.id.menu_send);
    if (menu_send != null) {
      // Send shows only when remote config supplies a non-empty contact email.
      String email = RemoteConfig.getContactEmail();
      menu_send.setVisible(!TextUtils.isEmpty(email));
    }
  }

  /**
   * Reads all categories on the calling thread. Returns true only when the fragment is live and
   * the list is non-null and non-empty. A null fragment, a detached or removing fragment, or any
   * exception gives false.
   */
  public static boolean hasCachedItems(TabsFragment fragment) {
    try {
      if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
        AppDatabase database = (AppDatabase) ((MyApplication) fragment.requireActivity().getApplicationContext()).getRepository().database;
        List items = database.categoryDao().getAll();
        return items != null && !items.isEmpty();
      }
    } catch (Exception ignored) {

    }

    return false;
  }

}
