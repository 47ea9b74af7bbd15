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
import com.normebex.app.db.AppDatabase;
import entity.MavPostEntity;
import entity.MicPostEntity;
import contentstub.ContentServer;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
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
    TestSupport.freshApp(app);
  }

  @Test
  public void firstRunWritesTheSettingsDefaultsOnce() {
    try (ActivityController<StartActivity> first = Robolectric.buildActivity(StartActivity.class).setup()) {
      assertEquals("LIGHT", prefs.getString("theme_app", null));
      assertTrue(prefs.getBoolean("new_module_post_notifications", false));
    }
    prefs.edit().putString("theme_app", "DARK").commit();
    try (ActivityController<StartActivity> second = Robolectric.buildActivity(StartActivity.class).setup()) {
      assertEquals("DARK", prefs.getString("theme_app", null));
    }
  }

  @Test
  public void splashOpensTheMainScreenAfterTheFirstRunDelay() {
    try (ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup()) {
      shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
      assertNull(shadowOf(controller.get()).getNextStartedActivity());
      shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
      assertEquals("com.normebex.app.ui.activities.MyMainActivity",
          shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
      assertTrue(controller.get().isFinishing());
      assertFalse(prefs.getBoolean("is_splash_delay_first_run", true));
    }
  }

  @Test
  public void splashDelayFollowsTheRemoteValue() throws Exception {
    prefs.edit().putBoolean("is_splash_delay_first_run", false).commit();
    assertEquals(2000, splashDelayWithRemote("2"));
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
      System.setProperty("firebase.remoteconfig.url", server.url() + "remote-config");
      prefs.edit().putBoolean("is_remote_config_fetch_complete", false).commit();
      new AppLifecycleObserver(app).onStart(ProcessLifecycleOwner.get());
      for (int i = 0; i < 500 && !prefs.getBoolean("is_remote_config_fetch_complete", false); i++) {
        Thread.sleep(10);
        shadowOf(getMainLooper()).idle();
      }
    } finally {
      System.clearProperty("firebase.remoteconfig.url");
      server.stop();
    }
    try (ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup()) {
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
    MavPostEntity mav = new MavPostEntity();
    mav.id = "p1";
    MicPostEntity mic = new MicPostEntity();
    mic.postId = "p2";
    mic.moduleId = 7;
    TestSupport.off(() -> {
      database.getOpenHelper().getWritableDatabase().execSQL(
          "INSERT INTO mic_modules (moduleId, title) VALUES (7, 'Live')");
      database.mavItemDao().insertAll(Collections.singletonList(mav));
      database.micItemDao().insertAll(Collections.singletonList(mic));
      return null;
    });
    prefs.edit().putString("blogger_mic_next_page_token7", "next").putInt("wp_mic_page_number7", 4)
        .putBoolean("has_premium", true).commit();

    TestSupport.off(() -> {
      StartActivity.resetAppData(app);
      return null;
    });

    assertTrue(TestSupport.off(() -> database.mavItemDao().getAll()).isEmpty());
    assertTrue(TestSupport.off(() -> database.micItemDao().getAll()).isEmpty());
    assertEquals("", prefs.getString("blogger_mic_next_page_token7", null));
    assertEquals(1, prefs.getInt("wp_mic_page_number7", 0));
    assertFalse(prefs.getBoolean("has_premium", true));
  }

  @Test
  public void goingToTheBackgroundEnqueuesThePeriodicRefresh() throws Exception {
    new AppLifecycleObserver(app).onStop(ProcessLifecycleOwner.get());
    List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag("tag_periodic_refresh_work").get();
    assertEquals(1, infos.size());
    WorkSpec spec = TestSupport.off(() -> WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao()
        .getWorkSpec(infos.get(0).getId().toString()));
    assertEquals(60L * 60 * 1000, spec.intervalDuration);
    assertEquals(NetworkType.CONNECTED, spec.constraints.getRequiredNetworkType());
  }
}
