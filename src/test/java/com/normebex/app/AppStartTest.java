/*
 * Robolectric tests of the app's start, each run after TestSupport.freshApp rebuilds the database
 * and WorkManager singletons. StartActivity is launched through ActivityController and the main
 * looper is idled to move through the splash timer. Remote-config values are served from a
 * temporary ContentServer, and the app fetches them through AppLifecycleObserver.onStart. Database
 * rows are written and read through TestSupport.off, because Room rejects queries on the main
 * thread. WorkManager's own database is read back to check the refresh work that onStop enqueues.
 */
package com.normebex.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.db.AppDatabase;
import contentstub.ContentServer;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
  private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
  private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

  @Before
  public void freshApp() throws Exception {
    // Singletons outlive a single test in the Robolectric process, so they must be reset before
    // each test builds its activities.
    TestSupport.freshApp(app);
  }

  @Test
  public void firstRunWritesTheSettingsDefaultsOnce() {
    try (ActivityController<StartActivity> first = Robolectric.buildActivity(StartActivity.class).setup()) {
      // The first launch writes LIGHT as the theme and turns new-module notifications on.
      assertEquals("LIGHT", prefs.getString("theme_app", null));
      assertTrue(prefs.getBoolean("new_module_post_notifications", false));
    }
    // The user's change between launches must survive, which shows the defaults are written only
    // once.
    prefs.edit().putString("theme_app", "DARK").commit();
    try (ActivityController<StartActivity> second = Robolectric.buildActivity(StartActivity.class).setup()) {
      assertEquals("DARK", prefs.getString("theme_app", null));
    }
  }

  @Test
  public void splashOpensTheMainScreenAfterTheFirstRunDelay() {
    try (ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup()) {
      // After 4 s no activity has started; one more second opens the main screen, so the first-run
      // delay lies between 4 and 5 s.
      shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
      assertNull(shadowOf(controller.get()).getNextStartedActivity());
      shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
      assertEquals("com.normebex.app.ui.activities.MyMainActivity",
          shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
      // The splash finishes itself and clears the first-run flag, so later launches use the remote
      // delay instead.
      assertTrue(controller.get().isFinishing());
      assertFalse(prefs.getBoolean("is_splash_delay_first_run", true));
    }
  }

  @Test
  public void splashDelayFollowsTheRemoteValue() throws Exception {
    // With the first-run flag already off, the splash takes its delay from the fetched remote
    // value.
    prefs.edit().putBoolean("is_splash_delay_first_run", false).commit();
    assertEquals(2000, splashDelayWithRemote("2"));
    // A negative remote value is expected to give no delay, not a negative one.
    assertEquals(0, splashDelayWithRemote("-3"));
  }

  /** Serves the remote value, lets the app fetch it, and measures how long the splash stays. */
  private long splashDelayWithRemote(String seconds) throws Exception {
    File data = Files.createTempDirectory("remote").toFile();
    Files.write(new File(data, "remote_config.json").toPath(),
        ("{\"app_splash_delay_seconds\": \"" + seconds + "\"}").getBytes());
    ContentServer server = new ContentServer(data);
    server.start();
    try {
      // Sends the remote-config fetch to this server; the JSON written above supplies
      // app_splash_delay_seconds.
      System.setProperty("firebase.remoteconfig.url", server.url() + "remote-config");
      // Clearing the completion flag makes the loop below wait for this fetch rather than an
      // earlier one.
      prefs.edit().putBoolean("is_remote_config_fetch_complete", false).commit();
      new AppLifecycleObserver(app).onStart(ProcessLifecycleOwner.get());
      // Polls for up to 500 × 10 ms = 5 s, idling the main looper so the fetch's completion
      // callback can run there and set the flag.
      for (int i = 0; i < 500 && !prefs.getBoolean("is_remote_config_fetch_complete", false); i++) {
        Thread.sleep(10);
        shadowOf(getMainLooper()).idle();
      }
    } finally {
      // Done in finally so that a failed fetch still leaves later tests with the default address
      // and a stopped server.
      System.clearProperty("firebase.remoteconfig.url");
      server.stop();
    }
    try (ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup()) {
      // The first pass idles 0 ms to catch a start made during setup; after that it moves in 500
      // ms steps up to 10 s. A 2 s delay therefore returns 2000, and no delay returns 0.
      for (long waited = 0; waited <= 10_000; waited += 500) {
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(waited == 0 ? 0 : 500));
        if (shadowOf(controller.get()).getNextStartedActivity() != null) {
          return waited;
        }
      }
    }
    throw new AssertionError("the splash never moved on");
  }

  @Test
  public void resetAppDataClearsModuleRowsAndPaging() throws Exception {
    AppDatabase database = (AppDatabase) app.getRepository().database;
    // The last entry carries its WHERE clause into the COUNT query, so only non-favourite feed
    // entries have to be gone.
    String[] tables = {"mav_posts", "mic_posts", "mub_posts", "muv_posts", "youtube_items", "youtube_search",
        "mav_recent", "mav_saved", "mic_recent", "muv_saved", "feed_search_entries", "feed_entries WHERE isFavorite = 0"};
    TestSupport.off(() -> {
      // Module ids 1 to 4 match the digits at the end of the paging keys written below, such as
      // mav1 and mic2.
      for (String sql : new String[] {
          "INSERT INTO sub_modules (moduleId, subModuleType, isChannel) VALUES (1, 'sub_module_mav', 0)",
          "INSERT INTO mic_modules (moduleId) VALUES (2)", "INSERT INTO mub_modules (moduleId) VALUES (3)",
          "INSERT INTO muv_modules (moduleId) VALUES (4)"}) {
        database.getOpenHelper().getWritableDatabase().execSQL(sql);
      }
      for (String table : new String[] {"mav_recent", "mav_saved", "mic_recent", "muv_saved"}) {
        database.getOpenHelper().getWritableDatabase().execSQL(
            "INSERT INTO " + table + " (id, dateMillis, timestamp) VALUES ('p', 0, 0)");
      }
      for (String sql : new String[] {
          "INSERT INTO mav_posts (id, position, dateMillis, timestamp) VALUES ('p', 1, 0, 0)",
          "INSERT INTO mic_posts (postId, moduleId, dateMillis, savedAt) VALUES ('p', 2, 0, 0)",
          "INSERT INTO mub_posts (postId, moduleId, dateMillis, cachedAt) VALUES ('p', 3, 0, 0)",
          "INSERT INTO muv_posts (postId, moduleId, dateMillis, savedAt) VALUES ('p', 4, 0, 0)",
          "INSERT INTO youtube_items (id, moduleId, publishedMillis, isLive) VALUES ('v', 5, 0, 0)",
          "INSERT INTO youtube_search (id, publishedMillis, isLive) VALUES ('v', 0, 0)",
          "INSERT INTO feed_search_entries (feedId, pubDate, timestamp, isRead, isFavorite) VALUES (1, 0, 0, 0, 0)",
          "INSERT INTO feed_entries (feedId, categoryId, pubDate, timestamp, isRead, isFavorite, isMarked)"
              + " VALUES (1, 0, 0, 0, 0, 0, 0), (1, 0, 0, 0, 0, 1, 0)"}) {
        database.getOpenHelper().getWritableDatabase().execSQL(sql);
      }
      return null;
    });
    // has_premium is set to true so the test can check that the reset turns it off.
    SharedPreferences.Editor paging = prefs.edit().putBoolean("has_premium", true);
    for (String module : new String[] {"mav1", "mic2", "mub3", "muv4"}) {
      // For "mic2" this writes blogger_mic_next_page_token2 = "next" and wp_mic_page_number2 = 4.
      paging.putString("blogger_" + module.substring(0, 3) + "_next_page_token" + module.charAt(3), "next")
          .putInt("wp_" + module.substring(0, 3) + "_page_number" + module.charAt(3), 4);
    }
    paging.commit();

    TestSupport.off(() -> {
      StartActivity.resetAppData(app);
      return null;
    });

    // Each table name doubles as the assertion message, so a failure names the table that still
    // has rows.
    for (String table : tables) {
      assertEquals(table, 0, (int) TestSupport.off(() -> {
        try (android.database.Cursor rows = database.query("SELECT COUNT(*) FROM " + table, null)) {
          rows.moveToFirst();
          return rows.getInt(0);
        }
      }));
    }
    for (String module : new String[] {"mav1", "mic2", "mub3", "muv4"}) {
      // The reset must leave an empty token and page 1. A removed key would read as null or 0 and
      // fail these checks.
      assertEquals("", prefs.getString("blogger_" + module.substring(0, 3) + "_next_page_token" + module.charAt(3), null));
      assertEquals(1, prefs.getInt("wp_" + module.substring(0, 3) + "_page_number" + module.charAt(3), 0));
    }
    assertFalse(prefs.getBoolean("has_premium", true));
    assertEquals(1, TestSupport.count(database, "SELECT COUNT(*) FROM feed_entries")); // the bookmark stays
  }

  @Test
  public void goingToTheBackgroundEnqueuesThePeriodicRefresh() throws Exception {
    for (String minutes : new String[] {"10", "30"}) {
      // The sync interval is read from remote config, so each default set here is what the next
      // onStop uses.
      FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("app_sync_interval_in_minutes", minutes));
      new AppLifecycleObserver(app).onStop(ProcessLifecycleOwner.get());
    }
    Set<Long> minutes = new HashSet<>();
    for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosByTag("tag_periodic_refresh_work").get()) {
      WorkSpec spec = TestSupport.off(() -> WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao()
          .getWorkSpec(info.getId().toString()));
      assertEquals(NetworkType.CONNECTED, spec.constraints.getRequiredNetworkType());
      // intervalDuration is in milliseconds; dividing by 60_000 gives whole minutes.
      minutes.add(spec.intervalDuration / 60_000);
    }
    // The test expects 30 to be kept and 10 to come back as 60. It also expects two separate
    // periodic works, not one work replaced by the other.
    assertEquals(new HashSet<>(Arrays.asList(60L, 30L)), minutes);
  }
}
