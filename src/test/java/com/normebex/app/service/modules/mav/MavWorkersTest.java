/*
 * Runs the Mav post, search, related, recent and saved workers through WorkManager under
 * Robolectric against a ContentServer serving seventeen posts, and registers module 1 as a Mav
 * sub-module before each test. useBlogger points module_mav_json at the server's Blogger JSON or
 * its WordPress folder, with a related ordering key for each source, and rebuilds the Mav tabs.
 * Unlike the Mic/Muv tests, useBlogger clears no tables here, so tests that loop over both sources
 * clear the tables they count themselves. Checks read row counts through TestSupport.count and
 * flags from the WorkInfo that run returns.
 */
package com.normebex.app.service.modules.mav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import app.tasks.ModuleLoadRunnable;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.MyApplication;
import com.normebex.app.TestSupport;
import com.normebex.app.db.AppDatabase;
import contentstub.ContentServer;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Mav workers against the content stand-in, each for a Blogger and for a WordPress source. */
@RunWith(RobolectricTestRunner.class)
public class MavWorkersTest {
  private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
  private ContentServer server;
  private AppDatabase database;

  @Before
  public void serveSeventeenPosts() throws Exception {
    TestSupport.freshApp(app);
    // "Movies" is the Blogger category that the Blogger passes use as cat_id.
    File data = TestSupport.seventeenPosts("MAV", "Movies");
    server = new ContentServer(data);
    server.start();
    database = (AppDatabase) app.getRepository().database;
    TestSupport.off(() -> {
      database.getOpenHelper().getWritableDatabase().execSQL(
          "INSERT INTO sub_modules (moduleId, subModuleType, slug, isChannel) VALUES (1, 'sub_module_mav', null, 0)");
      return null;
    });
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** Points the Mav module's JSON at the blog (true) or at the WordPress site (false). */
  private void useBlogger(boolean blogger, String blogId) throws Exception {
    Map<String, Object> remote = new HashMap<>();
    remote.put("blogger_api_base_url", server.url() + "blogger/");
    // The blog id is a parameter so aSourceErrorFailsWithTheFlag can name a blog other than
    // "blog"; related_order_by is "published" for Blogger and "date" for WordPress.
    remote.put("module_mav_json", blogger
        ? "{\"url\":\"https://blog.test\",\"google_blog_id\":\"" + blogId + "\",\"related_order_by\":\"published\"}"
        : "{\"url\":\"" + server.url() + "wp/site/\",\"related_order_by\":\"date\"}");
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
    TestSupport.off(() -> {
      ModuleLoadRunnable.syncMavTabs(app);
      return null;
    });
  }

  private WorkInfo run(Class<? extends ListenableWorker> worker, Data input) throws Exception {
    return TestSupport.run(app, new OneTimeWorkRequest.Builder(worker).setInputData(input).build());
  }

  private int count(String sql) throws Exception {
    return TestSupport.count(database, sql);
  }

  @Test
  public void categoryPagesLoadUntilTheEnd() throws Exception {
    for (boolean blogger : new boolean[] {true, false}) {
      useBlogger(blogger, "blog");
      TestSupport.off(() -> {
        // useBlogger does not clear mav_posts, so the rows of the previous pass are removed here.
        database.mavItemDao().deleteAll(database.mavItemDao().getAll());
        return null;
      });
      Data first = new Data.Builder().putInt("module_id", 1).putString("cat_id", blogger ? "Movies" : "3").build();
      Data more = new Data.Builder().putAll(first).putBoolean("is_load_more", true).build();
      assertEquals(WorkInfo.State.SUCCEEDED, run(MavPostWorker.class, first).getState());
      // The first page stores 15 rows at position 1, and load-more brings the total to all 17
      // video posts of module 'MAV'.
      assertEquals(15, count("SELECT COUNT(*) FROM mav_posts WHERE position = 1"));
      assertEquals(WorkInfo.State.SUCCEEDED, run(MavPostWorker.class, more).getState());
      assertEquals(17, count("SELECT COUNT(*) FROM mav_posts WHERE module = 'MAV' AND format = 'video'"));
      // A third request finds no further page: it fails with is_has_failed and leaves the 17 rows
      // untouched.
      WorkInfo end = run(MavPostWorker.class, more);
      assertEquals(WorkInfo.State.FAILED, end.getState());
      assertTrue(end.getOutputData().getBoolean("is_has_failed", false));
      assertEquals(17, count("SELECT COUNT(*) FROM mav_posts"));
    }
  }

  @Test
  public void aFirstLoadRunsAgainAfterAPageStoredAToken() throws Exception {
    useBlogger(true, "blog");
    Data first = new Data.Builder().putInt("module_id", 1).putString("cat_id", "Movies").build();
    assertEquals(WorkInfo.State.SUCCEEDED, run(MavPostWorker.class, first).getState());
    // A repeated first load succeeds even though the first run stored a page token.
    assertEquals(WorkInfo.State.SUCCEEDED, run(MavPostWorker.class, first).getState());
  }

  @Test
  public void searchStoresHitsOrReportsNone() throws Exception {
    for (boolean blogger : new boolean[] {true, false}) {
      useBlogger(blogger, "blog");
      Data query = new Data.Builder().putString("search_query", "Story 12").build();
      assertEquals(WorkInfo.State.SUCCEEDED, run(MavPostSearchWorker.class, query).getState());
      // Blogger ids carry a "b" prefix; WordPress ids are plain numbers.
      assertEquals(1, count("SELECT COUNT(*) FROM mav_search WHERE title = 'Story 12' AND id = '" + (blogger ? "b12" : "12") + "'"));
      WorkInfo none = run(MavPostSearchWorker.class, new Data.Builder().putString("search_query", "nothing").build());
      // "nothing" matches no post, so the worker sets no_results_found.
      assertTrue(none.getOutputData().getBoolean("no_results_found", false));
    }
  }

  @Test
  public void relatedPostsAreStored() throws Exception {
    for (boolean blogger : new boolean[] {true, false}) {
      useBlogger(blogger, "blog");
      TestSupport.off(() -> {
        // Cleared before each pass so the count of 10 comes from that pass alone.
        database.relatedPostDao().deleteAll();
        return null;
      });
      Data input = new Data.Builder().putString("post_id", blogger ? "b1" : "1")
          .putString("is_post_categories", blogger ? "Movies" : "3").build();
      assertEquals(WorkInfo.State.SUCCEEDED, run(MavPostRelatedWorker.class, input).getState());
      assertEquals(10, count("SELECT COUNT(*) FROM related_posts"));
    }
  }

  @Test
  public void aFreshWordPressRelatedLoadDropsAnotherPostsRows() throws Exception {
    useBlogger(false, "blog");
    TestSupport.off(() -> {
      // A related row for another post, 99, present before the fresh load for post 1.
      database.getOpenHelper().getWritableDatabase().execSQL(
          "INSERT INTO related_posts (id, title, dateMillis, timestamp) VALUES ('99', 'other', 0, 1)");
      return null;
    });
    Data input = new Data.Builder().putString("post_id", "1").putString("is_post_categories", "3").build();
    assertEquals(WorkInfo.State.SUCCEEDED, run(MavPostRelatedWorker.class, input).getState());
    assertEquals(0, count("SELECT COUNT(*) FROM related_posts WHERE id = '99'"));
  }

  @Test
  public void recentAndSavedRowsAreRefreshedFromTheSource() throws Exception {
    for (boolean blogger : new boolean[] {true, false}) {
      useBlogger(blogger, "blog");
      // Post 5 is stored as 'old' in both tables, so only a refresh from the source can give it
      // the title 'Story 5'.
      String id = blogger ? "b5" : "5";
      TestSupport.off(() -> {
        database.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM mav_recent");
        database.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM mav_saved");
        database.getOpenHelper().getWritableDatabase().execSQL(
            "INSERT INTO mav_recent (id, title, dateMillis, timestamp) VALUES (?, 'old', 0, 1)", new Object[] {id});
        database.getOpenHelper().getWritableDatabase().execSQL(
            "INSERT INTO mav_saved (id, title, dateMillis, timestamp) VALUES (?, 'old', 0, 1)", new Object[] {id});
        return null;
      });
      assertEquals(WorkInfo.State.SUCCEEDED, run(MavPostRecentWorker.class, Data.EMPTY).getState());
      assertEquals(WorkInfo.State.SUCCEEDED, run(MavPostSavedWorker.class, Data.EMPTY).getState());
      assertEquals(1, count("SELECT COUNT(*) FROM mav_recent WHERE title = 'Story 5'"));
      assertEquals(1, count("SELECT COUNT(*) FROM mav_saved WHERE title = 'Story 5'"));
    }
  }

  @Test
  public void everySavedAndRecentPostIsRefreshedFromAWordPressSource() throws Exception {
    useBlogger(false, "blog");
    StringBuilder rows = new StringBuilder("('1', 'old', 0, 1)");
    // Appends the rows for ids 2 to 17 after row 1, so the saved and recent tables each hold all
    // seventeen posts.
    for (int i = 2; i <= 17; i++) rows.append(",('").append(i).append("', 'old', 0, 1)");
    TestSupport.off(() -> {
      database.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO mav_saved (id, title, dateMillis, timestamp) VALUES " + rows);
      database.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO mav_recent (id, title, dateMillis, timestamp) VALUES " + rows);
      return null;
    });
    assertEquals(WorkInfo.State.SUCCEEDED, run(MavPostSavedWorker.class, Data.EMPTY).getState());
    assertEquals(WorkInfo.State.SUCCEEDED, run(MavPostRecentWorker.class, Data.EMPTY).getState());
    // No row keeps 'old', so every one of the seventeen was refreshed, not only a first page.
    assertEquals(0, count("SELECT COUNT(*) FROM mav_saved WHERE title = 'old'"));
    assertEquals(0, count("SELECT COUNT(*) FROM mav_recent WHERE title = 'old'"));
  }

  @Test
  public void bloggerRecentRefreshLeavesNoPoolThread() throws Exception {
    useBlogger(true, "blog");
    TestSupport.off(() -> {
      database.getOpenHelper().getWritableDatabase().execSQL(
          "INSERT INTO mav_recent (id, title, dateMillis, timestamp) VALUES ('b5', 'old', 0, 1), ('b6', 'old', 0, 2)");
      return null;
    });
    // Live threads before the run; TestSupport.poolThreadsEnd compares against this set
    // afterwards.
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    assertEquals(WorkInfo.State.SUCCEEDED, run(MavPostRecentWorker.class, Data.EMPTY).getState());
    assertTrue(TestSupport.poolThreadsEnd(before));
  }

  @Test
  public void postsOfAnExcludedCategoryAreDropped() throws Exception {
    // The defaults are set directly, without useBlogger, so the tabs are not rebuilt; the exclude
    // value names the same category that is requested.
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("blogger_api_base_url", server.url() + "blogger/",
        "module_mav_json", "{\"url\":\"https://blog.test\",\"google_blog_id\":\"blog\",\"exclude\":\"Movies\"}"));
    Data first = new Data.Builder().putInt("module_id", 1).putString("cat_id", "Movies").build();
    assertEquals(WorkInfo.State.SUCCEEDED, run(MavPostWorker.class, first).getState());
    // The run succeeds, yet every post is in the excluded category, so none is stored.
    assertEquals(0, count("SELECT COUNT(*) FROM mav_posts"));
  }

  @Test
  public void aSourceErrorFailsWithTheFlag() throws Exception {
    // A blog id other than "blog", so the source request cannot succeed.
    useBlogger(true, "missing-blog");
    WorkInfo info = run(MavPostWorker.class, new Data.Builder().putInt("module_id", 1).putString("cat_id", "Movies").build());
    assertEquals(WorkInfo.State.FAILED, info.getState());
    assertTrue(info.getOutputData().getBoolean("is_has_failed", false));
  }
}
