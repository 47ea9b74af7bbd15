/*
 * Runs the Mic and Muv post, search, related, recent and saved workers, and the generic
 * PostRelatedWorker, through WorkManager under Robolectric against a ContentServer serving
 * seventeen posts. Before each pass a test calls useBlogger, which points both modules at either
 * the server's Blogger JSON or its WordPress folder, clears the module and post tables, adds
 * module 1, and rebuilds the tabs. Most tests loop over both sources with the same checks.
 * Database work runs through TestSupport.off, and results are read back as row counts, as output
 * flags on the WorkInfo that run returns, and as flags in the default shared preferences.
 */
package com.normebex.app.service.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import app.tasks.ModuleLoadRunnable;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.MyApplication;
import com.normebex.app.TestSupport;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.service.modules.mic.MicPostRelatedWorker;
import com.normebex.app.service.modules.mic.MicPostSearchWorker;
import com.normebex.app.service.modules.mic.MicPostWorker;
import com.normebex.app.service.modules.muv.MuvPostRecentWorker;
import com.normebex.app.service.modules.muv.MuvPostSavedWorker;
import com.normebex.app.service.modules.muv.MuvPostSearchWorker;
import com.normebex.app.service.modules.muv.MuvPostWorker;
import contentstub.ContentServer;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Mic and Muv workers and the generic related worker against the content stand-in, each on a Blogger and a WordPress source. */
@RunWith(RobolectricTestRunner.class)
public class MicMuvWorkersTest {
  private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
  /**
   * The same default preferences the workers write their loading and refreshed flags to.
   */
  private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
  private ContentServer server;
  private AppDatabase database;

  @Before
  public void serveSeventeenPosts() throws Exception {
    TestSupport.freshApp(app);
    // "Live" is the Blogger category that the Blogger passes later use as cat_id.
    File data = TestSupport.seventeenPosts("MIC", "Live");
    server = new ContentServer(data);
    server.start();
    database = (AppDatabase) app.getRepository().database;
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** Points both modules' JSON at the blog (true) or at the WordPress site (false), with tab 1 ordered to match. */
  private void useBlogger(boolean blogger) throws Exception {
    Map<String, Object> remote = new HashMap<>();
    remote.put("blogger_api_base_url", server.url() + "blogger/");
    // The Blogger form names the blog id "blog" on a fixed URL; the WordPress form gives only the
    // server's wp/site/ address.
    String module = blogger ? "{\"url\":\"https://blog.test\",\"google_blog_id\":\"blog\"}" : "{\"url\":\"" + server.url() + "wp/site/\"}";
    remote.put("module_mic_json", module);
    remote.put("module_muv_json", module);
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
    // Tab 1's key is the ordering field of each source: "published" for Blogger, "date" for
    // WordPress.
    String order = blogger ? "published" : "date";
    // Clearing these tables lets each pass of a loop start with no posts and exactly one module
    // row for each of Mic and Muv.
    sql("DELETE FROM mic_modules", "DELETE FROM muv_modules", "DELETE FROM mic_posts", "DELETE FROM muv_posts",
        "INSERT INTO mic_modules (moduleId, moduleKey) VALUES (1, '" + order + "')",
        "INSERT INTO muv_modules (moduleId, categoryKey) VALUES (1, '" + order + "')");
    // The tabs are rebuilt only after the module rows exist and the remote defaults point at the
    // chosen source.
    TestSupport.off(() -> {
      ModuleLoadRunnable.syncMuvTabs(app);
      return ModuleLoadRunnable.loadTabs(app, 4);
    });
  }

  private void sql(String... statements) throws Exception {
    TestSupport.off(() -> {
      for (String statement : statements) {
        database.getOpenHelper().getWritableDatabase().execSQL(statement);
      }
      return null;
    });
  }

  private WorkInfo run(Class<? extends ListenableWorker> worker, Data input) throws Exception {
    return TestSupport.run(app, new OneTimeWorkRequest.Builder(worker).setInputData(input).build());
  }

  private int count(String sql) throws Exception {
    // Takes the full SQL, so each caller writes its own SELECT COUNT(*).
    return TestSupport.count(database, sql);
  }

  @Test
  public void categoryPagesLoadUntilTheEnd() throws Exception {
    for (boolean blogger : new boolean[] {true, false}) {
      useBlogger(blogger);
      // Blogger addresses the category by its label "Live", WordPress by category id "3".
      Data first = new Data.Builder().putInt("module_id", 1).putString("cat_id", blogger ? "Live" : "3").build();
      // A copy of the first request with is_load_more added, so both name the same module and
      // category.
      Data more = new Data.Builder().putAll(first).putBoolean("is_load_more", true).build();
      for (Class<? extends ListenableWorker> worker : new Class[] {MicPostWorker.class, MuvPostWorker.class}) {
        String table = worker == MicPostWorker.class ? "mic_posts" : "muv_posts";
        assertEquals(WorkInfo.State.SUCCEEDED, run(worker, first).getState());
        // The first page stores 15 rows; load-more adds the remaining 2, giving all 17 posts,
        // every one with format video.
        assertEquals(15, count("SELECT COUNT(*) FROM " + table + " WHERE moduleId = 1"));
        assertEquals(WorkInfo.State.SUCCEEDED, run(worker, more).getState());
        assertEquals(17, count("SELECT COUNT(*) FROM " + table + " WHERE format = 'video'"));
        // A third request finds no further page and reports is_has_failed.
        assertTrue(run(worker, more).getOutputData().getBoolean("is_has_failed", false));
      }
      // The default of true makes these assertions prove the workers wrote the loading flag back
      // to false.
      assertFalse(prefs.getBoolean("current_mic_page_loading1", true));
      assertFalse(prefs.getBoolean("current_muv_page_loading1", true));
    }
  }

  @Test
  public void searchStoresHitsOrReportsNone() throws Exception {
    for (boolean blogger : new boolean[] {true, false}) {
      useBlogger(blogger);
      // Blogger post ids carry a "b" prefix; WordPress ids are plain numbers.
      String id = blogger ? "b12" : "12";
      Data query = new Data.Builder().putString("search_query", "Story 12").build();
      assertEquals(WorkInfo.State.SUCCEEDED, run(MicPostSearchWorker.class, query).getState());
      assertEquals(WorkInfo.State.SUCCEEDED, run(MuvPostSearchWorker.class, query).getState());
      // Exactly one hit per module table for "Story 12", with the id of the source in use.
      assertEquals(1, count("SELECT COUNT(*) FROM mic_search WHERE title = 'Story 12' AND postId = '" + id + "'"));
      assertEquals(1, count("SELECT COUNT(*) FROM muv_search WHERE title = 'Story 12' AND postId = '" + id + "'"));
      Data nothing = new Data.Builder().putString("search_query", "nothing").build();
      // "nothing" matches no post, so each worker sets no_results_found.
      assertTrue(run(MicPostSearchWorker.class, nothing).getOutputData().getBoolean("no_results_found", false));
      assertTrue(run(MuvPostSearchWorker.class, nothing).getOutputData().getBoolean("no_results_found", false));
    }
  }

  @Test
  public void aFreshWordPressRelatedLoadDropsAnotherPostsRows() throws Exception {
    useBlogger(false);
    // The generic worker serves the module whose address matches this key, here the WordPress
    // site.
    prefs.edit().putString("module_api_base_url", server.url() + "wp/site/").commit();
    // A related row for another post, 99, stored before the load for post 1.
    sql("INSERT INTO related_posts (id, title, dateMillis, timestamp) VALUES ('99', 'other', 0, 1)");
    Data input = new Data.Builder().putString("post_id", "1").putString("is_post_categories", "3").build();
    assertEquals(WorkInfo.State.SUCCEEDED, run(PostRelatedWorker.class, input).getState());
    assertEquals(0, count("SELECT COUNT(*) FROM related_posts WHERE id = '99'"));
  }

  @Test
  public void relatedPostsAreStored() throws Exception {
    for (boolean blogger : new boolean[] {true, false}) {
      useBlogger(blogger);
      Data input = new Data.Builder().putString("post_id", blogger ? "b1" : "1")
          .putString("is_post_categories", blogger ? "Live" : "3").build();
      // Cleared before each worker so the count of 10 comes from that worker's run alone.
      sql("DELETE FROM related_posts");
      assertEquals(WorkInfo.State.SUCCEEDED, run(MicPostRelatedWorker.class, input).getState());
      assertEquals(10, count("SELECT COUNT(*) FROM related_posts"));
      // The generic worker serves the module whose address the notification or link set.
      String address = blogger ? "blogger-muv" : server.url() + "wp/site/";
      // For Blogger, module_api_base_url equals blogger_muv_api_base_url, so the address matches
      // Muv; wp_mic_api_base_url is set to a value that does not match the address in use.
      prefs.edit().putString("module_api_base_url", address).putString("blogger_muv_api_base_url", "blogger-muv")
          .putString("wp_mic_api_base_url", "elsewhere").commit();
      sql("DELETE FROM related_posts");
      assertEquals(WorkInfo.State.SUCCEEDED, run(PostRelatedWorker.class, input).getState());
      assertEquals(10, count("SELECT COUNT(*) FROM related_posts"));
    }
  }

  @Test
  public void recentAndSavedRowsAreRefreshedFromTheSource() throws Exception {
    for (boolean blogger : new boolean[] {true, false}) {
      useBlogger(blogger);
      String id = blogger ? "'b5'" : "'5'";
      // Post 5 is stored as 'old' in both tables, so only a refresh from the source can give it
      // the title 'Story 5'.
      sql("DELETE FROM muv_recent", "DELETE FROM muv_saved",
          "INSERT INTO muv_recent (id, title, dateMillis, timestamp) VALUES (" + id + ", 'old', 0, 1)",
          "INSERT INTO muv_saved (id, title, dateMillis, timestamp) VALUES (" + id + ", 'old', 0, 1)");
      assertEquals(WorkInfo.State.SUCCEEDED, run(MuvPostRecentWorker.class, Data.EMPTY).getState());
      assertEquals(WorkInfo.State.SUCCEEDED, run(MuvPostSavedWorker.class, Data.EMPTY).getState());
      assertEquals(1, count("SELECT COUNT(*) FROM muv_recent WHERE title = 'Story 5'"));
      assertEquals(1, count("SELECT COUNT(*) FROM muv_saved WHERE title = 'Story 5'"));
      // Each refresh worker also sets its own refreshed flag.
      assertTrue(prefs.getBoolean("is_recent_muv_refreshed", false) && prefs.getBoolean("is_saved_muv_refreshed", false));
    }
  }

  @Test
  public void failuresCarryTheFlagAndClearTheLoadingState() throws Exception {
    useBlogger(true);
    // Presets module 2's loading flag, so the assertion below shows a failed run clears it.
    prefs.edit().putBoolean("current_mic_page_loading2", true).commit();
    // Only module 1 has a tab, so module 2 fails with the flag.
    WorkInfo noTab = run(MicPostWorker.class, new Data.Builder().putInt("module_id", 2).build());
    assertTrue(noTab.getOutputData().getBoolean("is_has_failed", false));
    assertFalse(prefs.getBoolean("current_mic_page_loading2", true));
    // Load-more with no stored page token asks for nothing and fails.
    Data more = new Data.Builder().putInt("module_id", 1).putString("cat_id", "Live").putBoolean("is_load_more", true).build();
    // useBlogger just cleared the post tables, so no page token is stored.
    assertEquals(WorkInfo.State.FAILED, run(MuvPostWorker.class, more).getState());
    // A related load-more with no categories reports is_has_failed.
    Data related = new Data.Builder().putString("post_id", "b1").putBoolean("is_load_more", true).build();
    assertTrue(run(MicPostRelatedWorker.class, related).getOutputData().getBoolean("is_has_failed", false));
    // Nothing recent or saved: nothing to refresh.
    assertEquals(WorkInfo.State.FAILED, run(MuvPostRecentWorker.class, Data.EMPTY).getState());
    assertEquals(WorkInfo.State.FAILED, run(MuvPostSavedWorker.class, Data.EMPTY).getState());
    useBlogger(false);
    // The stored search page number sends the WordPress load-more request past the last page of
    // results for "Story".
    prefs.edit().putInt("wp_mic_page_number_search", 5).commit();
    Data pastTheEnd = new Data.Builder().putString("search_query", "Story").putBoolean("is_load_more", true).build();
    assertTrue(run(MicPostSearchWorker.class, pastTheEnd).getOutputData().getBoolean("is_has_failed", false));
  }
}
