/*
 * Drives StartActivity and MyMainActivity under Robolectric to check navigation. It covers the
 * section the splash opens, how drawer items swap the fragment in content_frame and update the
 * title and checked item, how remote config flags show or hide module entries, and what back does.
 * Every test resets the app and sets remote defaults with all four modules on. The helpers find
 * the shown fragment by its frag-plus-item-id tag and tap drawer rows through the NavigationView's
 * RecyclerView. Because Robolectric does not animate, the main looper is stepped by hand so the
 * drawer slide completes. Preferences read from the default SharedPreferences confirm what the
 * activity stored.
 */
package com.normebex.app.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import app.ads.MicTabsFragment;
import app.auth.RemoteConfig;
import app.feed.ui.FeedTabsFragment;
import app.home.TabsFragment;
import app.muv.ui.MuvTabsFragment;
import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.StartActivity;
import com.normebex.app.TestSupport;
import com.normebex.app.ui.activities.MyMainActivity;
import com.normebex.app.ui.activities.SettingsActivity;
import feed.BookmarksFragment;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import mub.UrlUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main screen: what the splash opens, the drawer's sections, the remote module flags, back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
  private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
  /**
   * The same default preferences the activity writes, so the tests read its stored state directly.
   */
  private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

  @Before
  public void freshApp() throws Exception {
    TestSupport.freshApp(app);
    remote();
  }

  /** Remote values: the four modules on, plus the given key/value pairs. */
  private static void remote(String... pairs) {
    Map<String, Object> values = new HashMap<>();
    for (String module : new String[] {"mav", "mic", "mub", "muv"}) {
      values.put("is_enable_" + module + "_module", true);
    }
    // Arguments alternate key then value, so an odd count throws on pairs[i + 1]. Values go in as
    // strings such as "false", and a pair may override one of the module flags set above.
    for (int i = 0; i < pairs.length; i += 2) {
      values.put(pairs[i], pairs[i + 1]);
    }
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
  }

  private static Fragment shown(MyMainActivity main, int item) {
    Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    // The fragment in content_frame must also be the one tagged frag plus the item id, so a
    // leftover fragment under that tag fails the check.
    assertSame(main.getSupportFragmentManager().findFragmentByTag("frag" + item), fragment);
    return fragment;
  }

  private static Menu drawer(MyMainActivity main) {
    return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
  }

  /** Only the open section is checked in the drawer. */
  private static void checked(MyMainActivity main, int item) {
    for (int id : new int[] {R.id.navigation_home, R.id.navigation_bookmarks, R.id.navigation_mav,
        R.id.navigation_mic, R.id.navigation_mub, R.id.navigation_muv}) {
      // Exactly one item may be checked: item itself. Every other section must be unchecked.
      assertEquals(id == item, drawer(main).findItem(id).isChecked());
    }
  }

  /** A tap on the drawer's row of the item. */
  private static void tap(MyMainActivity main, int item) {
    // The NavigationView's first child is the RecyclerView of menu rows. Only rows currently
    // attached are searched, and the matching row is clicked.
    RecyclerView rows = (RecyclerView) ((NavigationView) main.findViewById(R.id.nav_view)).getChildAt(0);
    for (int i = 0; i < rows.getChildCount(); i++) {
      View row = rows.getChildAt(i);
      if (row instanceof NavigationMenuItemView && ((NavigationMenuItemView) row).getItemData().getItemId() == item) {
        row.performClick();
      }
    }
  }

  /** The frames of the drawer's slide, which Robolectric does not draw. */
  private static void slide(DrawerLayout layout) {
    for (int frame = 0; frame < 20; frame++) {
      // Twenty steps of 50 ms, one second in all. Each step is followed by computeScroll so the
      // drawer's drag helper moves on.
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
      layout.computeScroll();
    }
  }

  @Test
  public void splashOpensHomeAndARecreatedScreenKeepsItsSection() {
    ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
    // Five seconds of looper time let the splash start its next screen, whose intent the shadow
    // then hands over.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
    try (ActivityController<MyMainActivity> controller =
        Robolectric.buildActivity(MyMainActivity.class, shadowOf(splash.get()).getNextStartedActivity()).setup()) {
      MyMainActivity main = controller.get();
      assertTrue(shown(main, R.id.navigation_home) instanceof FeedTabsFragment);
      assertEquals("Normebex", main.getSupportActionBar().getTitle());
      assertTrue(drawer(main).findItem(R.id.navigation_home).isChecked());
      main.findViewById(R.id.toolbar).performClick(); // lists listening to this scroll to the top
      // The click stores a value under pref_toolbar_clicked, so it is no longer empty.
      assertNotEquals("", prefs.getString("pref_toolbar_clicked", ""));

      drawer(main).performIdentifierAction(R.id.navigation_bookmarks, 0);
      // Bookmarks must survive the recreate even though navigation_selected_item, checked below,
      // still holds home.
      controller.recreate(); // as a theme change does
      main = controller.get();
      assertTrue(shown(main, R.id.navigation_bookmarks) instanceof BookmarksFragment);
      assertEquals("Bookmarks", main.getSupportActionBar().getTitle());
      assertEquals(R.id.navigation_home, prefs.getInt("navigation_selected_item", 0));
    }
    splash.close();
  }

  @Test
  public void drawerSwitchesSectionsBackReturnsHomeAndAppItemsOpenTheirScreens() {
    int[] items = {R.id.navigation_bookmarks, R.id.navigation_mav, R.id.navigation_mic, R.id.navigation_mub,
        R.id.navigation_muv};
    // Parallel arrays: each drawer item with the fragment class and toolbar title it must show.
    // The Mub entry's fragment class is UrlUtils.
    Class<?>[] fragments = {BookmarksFragment.class, TabsFragment.class, MicTabsFragment.class, UrlUtils.class,
        MuvTabsFragment.class};
    String[] titles = {"Bookmarks", "Mav", "Mic", "Mub", "Muv"};
    try (ActivityController<MyMainActivity> controller = Robolectric.buildActivity(MyMainActivity.class).setup()) {
      MyMainActivity main = controller.get();
      DrawerLayout layout = main.findViewById(R.id.drawer_layout);
      for (int i = 0; i < items.length; i++) {
        // Opened without animation so the rows exist for the tap. The close that follows the tap
        // does animate, hence slide.
        layout.openDrawer(GravityCompat.START, false);
        tap(main, items[i]);
        slide(layout);
        assertEquals(fragments[i], shown(main, items[i]).getClass());
        assertEquals(titles[i], main.getSupportActionBar().getTitle());
        checked(main, items[i]);
        assertFalse(layout.isDrawerOpen(GravityCompat.START));

        layout.openDrawer(GravityCompat.START, false);
        main.onBackPressed(); // first closes the drawer
        slide(layout);
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
        assertEquals(fragments[i], shown(main, items[i]).getClass());
        // A second back from any non-home section returns to home instead of finishing the
        // activity.
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(main, R.id.navigation_home) instanceof FeedTabsFragment);
        assertEquals("Normebex", main.getSupportActionBar().getTitle());
        assertFalse(main.isFinishing());
        checked(main, R.id.navigation_home);
      }
      Menu drawer = drawer(main);
      // These items start other screens or show a dialog instead of switching sections.
      drawer.performIdentifierAction(R.id.navigation_rate_app, 0);
      assertEquals("market://details?id=com.normebex.app", shadowOf(main).getNextStartedActivity().getDataString());
      drawer.performIdentifierAction(R.id.navigation_share_app, 0);
      assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
      drawer.performIdentifierAction(R.id.navigation_settings, 0);
      assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
      drawer.performIdentifierAction(R.id.navigation_theme, 0);
      shadowOf(getMainLooper()).idle();
      // The theme item shows a DialogFragment tagged theme.
      assertTrue(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("theme")).getDialog().isShowing());
      prefs.edit().putString("theme_app", "DARK").commit(); // what the dialog stores
      // Idling delivers the preference change, after which the controller holds a new activity
      // instance.
      shadowOf(getMainLooper()).idle();
      assertNotSame(main, controller.get()); // recreated in the new theme
    }
  }

  @Test
  public void remoteFlagsShowOrHideTheModulesOnResumeAndFetch() throws Exception {
    try (ActivityController<MyMainActivity> controller = Robolectric.buildActivity(MyMainActivity.class).setup()) {
      Menu drawer = drawer(controller.get());
      int[] items = {R.id.navigation_mav, R.id.navigation_mic, R.id.navigation_mub, R.id.navigation_muv};
      for (int item : items) {
        assertTrue(drawer.findItem(item).isVisible());
      }
      // Turns Mic off and renames home through the remote defaults. A pause and resume is what
      // applies them here.
      remote("is_enable_mic_module", "false", "app_bottom_nav_home_title", "news");
      controller.pause().resume();
      for (int item : items) {
        assertEquals(item != R.id.navigation_mic, drawer.findItem(item).isVisible());
      }
      // The remote title news is shown capitalised as News.
      assertEquals("News", drawer.findItem(R.id.navigation_home).getTitle());
      remote();
      // Mic is back on, and the config's completion shows it without a resume. The loop polls up
      // to 250 times at 20 ms, about five seconds.
      RemoteConfig.initRemoteConfig(app); // its completion shows the flags without a resume
      for (int i = 0; i < 250 && !drawer.findItem(R.id.navigation_mic).isVisible(); i++) {
        Thread.sleep(20);
        shadowOf(getMainLooper()).idle();
      }
      assertTrue(drawer.findItem(R.id.navigation_mic).isVisible());
    }
  }

  @Test
  public void backAsksForARatingOncePerSessionWhenDueAndASecondPressExits() throws Exception {
    // A prompt becomes due after 2 launches and 1 day since the first launch.
    remote("app_rater_launches_until_prompt", "2", "app_rater_days_until_prompt", "1");
    long twoDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2);
    // A file in the cache folder that leaving the app must delete.
    File leftover = new File(app.getCacheDir(), "page.html");
    assertTrue(leftover.createNewFile());
    try (ActivityController<MyMainActivity> controller = Robolectric.buildActivity(MyMainActivity.class).setup()) {
      MyMainActivity main = controller.get();
      // Written after setup, so the first-launch date sits two days back, past the one day
      // required.
      prefs.edit().putLong("app_rater_date_first_launch", twoDaysAgo).commit();
      main.onBackPressed(); // launch 1 of 2
      assertNull(ShadowDialog.getLatestDialog());

      // Three seconds pass between presses so that no press counts as the second, exiting one.
      shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
      prefs.edit().putBoolean("is_popup_app_rater", true) // a later session
          .putLong("app_rater_date_first_launch", System.currentTimeMillis()).commit();
      main.onBackPressed(); // launch 2, but not a day since the first launch
      assertNull(ShadowDialog.getLatestDialog());
      assertFalse(main.isFinishing());

      shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
      // Both conditions are now met: the second launch and two days since the first launch.
      prefs.edit().putBoolean("is_popup_app_rater", true).putLong("app_rater_date_first_launch", twoDaysAgo).commit();
      main.onBackPressed(); // due
      AlertDialog rater = (AlertDialog) ShadowDialog.getLatestDialog();
      assertTrue(rater.isShowing());
      rater.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // not now: counting starts again
      shadowOf(getMainLooper()).idle();
      assertFalse(rater.isShowing());
      // Declining resets app_rater_launch_count to 0.
      assertEquals(0, prefs.getLong("app_rater_launch_count", -1));

      shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
      main.onBackPressed(); // the same session: no second prompt, no count
      assertEquals(0, prefs.getLong("app_rater_launch_count", -1));
      assertFalse(main.isFinishing());
      main.onBackPressed(); // within 3 s
      assertTrue(main.isFinishing());
    }
    // Leaving resets the session (the next one may prompt again) and clears the cache folder.
    for (int i = 0; i < 500 && (leftover.exists() || !prefs.getBoolean("is_popup_app_rater", false)); i++) {
      // Polls up to 500 times at 20 ms, about ten seconds, until the cache file is gone and the
      // session flag is back.
      Thread.sleep(20);
      shadowOf(getMainLooper()).idle();
    }
    assertFalse(leftover.exists());
    assertTrue(prefs.getBoolean("is_popup_app_rater", false));
  }
}
