/*
 * Runs the Mub module's WorkManager workers against a local ContentServer that serves seventeen
 * posts, and checks the rows they write to the Room database and the flags in their output data.
 * Before each test the app is reset and the server restarted. useBlogger then writes remote config
 * defaults that choose a Blogger or a WordPress source, and reloads the module tabs so the workers
 * read that JSON. Workers run through TestSupport.run, whose returned WorkInfo gives the final
 * state and output. The count and sql helpers reach the database through TestSupport. Most tests
 * loop over both sources, so each pass first deletes the rows the previous pass left.
 */
package com.normebex.app.service.modules.mub;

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

/** The Mub workers against the content stand-in, each for a Blogger and for a WordPress source. */
@RunWith(RobolectricTestRunner.class)
public class MubWorkersTest {
  private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
  /**
   * Created and started fresh in every setup and stopped after each test, so no test sees
   * another's server.
   */
  private ContentServer server;
  private AppDatabase database;

  @Before
  public void serveSeventeenPosts() throws Exception {
    TestSupport.freshApp(app);
    // Seventeen posts for module MUB in category Clips. The counts below rest on this: 15 rows
    // after the first page and 17 in all.
    File data = TestSupport.seventeenPosts("MUB", "Clips");
    // Adds files/search.html, the page that the third web-search source in useBlogger scrapes.
    TestSupport.searchPage(data, "search.html");
    server = new ContentServer(data);
    server.start();
    database = (AppDatabase) app.getRepository().database;
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** Points the Mub module's JSON at the blog (true) or at the WordPress site (false), with the web search on. */
  private void useBlogger(boolean blogger, String blogId) throws Exception {
    Map<String, Object> remote = new HashMap<>();
    remote.put("blogger_api_base_url", server.url() + "blogger/");
    // Blogger mode sends a fixed blog url with the given google_blog_id, so posts come through
    // blogger_api_base_url on the server. WordPress mode points url at the server's wp/site/ path
    // instead.
    remote.put("module_mub_json", blogger ? "{\"url\":\"https://blog.test\",\"google_blog_id\":\"" + blogId + "\"}" : "{\"url\":\"" + server.url() + "wp/site/\"}");
    remote.put("is_search_mub_web", true);
    // Four sources: a null entry, a native WordPress search, a scraped HTML page with CSS
    // selectors, a traffic_url and a WEB player in stream_data, and a source searched in a web
    // view.
    remote.put("mub_web_search_json", "{\"sources\":[null,"
        + "{\"native\":\"WordPress\",\"search_url\":\"" + server.url() + "wp/site/wp-json/wp/v2/posts?search=%s\"},"
        + "{\"search_url\":\"" + server.url() + "files/search.html?q=%s\",\"root\":\".results\",\"list\":\"article\","
        + "\"title\":\"h2\",\"url\":\"a\",\"thumb\":\"img\",\"traffic_url\":\"https://traffic.test/\","
        + "\"stream_data\":\"{\\\"servers\\\":[{\\\"player\\\":\\\"WEB\\\"}]}\"},"
        + "{\"search_url\":\"https://webview.test/?q=%s\",\"is_search_with_webview\":true}]}");
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
    // Runs after the defaults are set, so the tab loading reads the module JSON just written.
    TestSupport.off(() -> ModuleLoadRunnable.loadTabs(app, 5));
  }

  private WorkInfo run(Class<? extends ListenableWorker> worker, Data input) throws Exception {
    // One-time request carrying the given input data. The tests read the state and output data of
    // the returned WorkInfo.
    return TestSupport.run(app, new OneTimeWorkRequest.Builder(worker).setInputData(input).build());
  }

  private int count(String sql, Object... args) throws Exception {
    return TestSupport.count(database, sql, args);
  }

  private void sql(String sql, Object... args) throws Exception {
    TestSupport.off(() -> {
      database.getOpenHelper().getWritableDatabase().execSQL(sql, args);
      return null;
    });
  }

  @Test
  public void categoryPagesLoadUntilTheEnd() throws Exception {
    // Module id 1, titled like the Clips category that is served.
    sql("INSERT INTO mub_modules (moduleId, title) VALUES (1, 'Clips')");
    for (boolean blogger : new boolean[] {true, false}) {
      useBlogger(blogger, "blog");
      // Clears the first pass's posts so that the counts of 15 and 17 hold again for the second
      // source.
      sql("DELETE FROM mub_posts");
      // The category differs by source: Blogger uses categoryName published and the label Clips as
      // cat_id, while WordPress uses date and the category id 3.
      sql("UPDATE mub_modules SET categoryName = ?", blogger ? "published" : "date");
      Data first = new Data.Builder().putInt("module_id", 1).putString("cat_id", blogger ? "Clips" : "3").build();
      // The same input plus is_load_more, which asks for the page after the stored posts.
      Data more = new Data.Builder().putAll(first).putBoolean("is_load_more", true).build();
      assertEquals(WorkInfo.State.SUCCEEDED, run(MubPostWorker.class, first).getState());
      assertEquals(15, count("SELECT COUNT(*) FROM mub_posts WHERE moduleId = 1 AND module = 'MUB'"));
      assertEquals(WorkInfo.State.SUCCEEDED, run(MubPostWorker.class, more).getState());
      // After the second page Story 1 is stored exactly once, under id b1 on Blogger and 1 on
      // WordPress.
      assertEquals(1, count("SELECT COUNT(*) FROM mub_posts WHERE postId = ? AND title = 'Story 1'", blogger ? "b1" : "1"));
      // A third page has nothing left. The worker sets is_has_failed and the total stays at 17,
      // which is 15 from the first page plus 2 from the second.
      WorkInfo end = run(MubPostWorker.class, more);
      assertTrue(end.getOutputData().getBoolean("is_has_failed", false));
      assertEquals(17, count("SELECT COUNT(*) FROM mub_posts"));
    }
  }

  @Test
  public void searchStoresHitsOrReportsNone() throws Exception {
    for (boolean blogger : new boolean[] {true, false}) {
      useBlogger(blogger, "blog");
      Data query = new Data.Builder().putString("search_query", "Story 12").build();
      assertEquals(WorkInfo.State.SUCCEEDED, run(MubPostSearchWorker.class, query).getState());
      // Story 12 matches one post, whose id is b12 on Blogger and 12 on WordPress.
      assertEquals(1, count("SELECT COUNT(*) FROM mub_search WHERE title = 'Story 12' AND postId = ?", blogger ? "b12" : "12"));
      WorkInfo none = run(MubPostSearchWorker.class, new Data.Builder().putString("search_query", "nothing").build());
      // A query that matches nothing reports no_results_found in the output data.
      assertTrue(none.getOutputData().getBoolean("no_results_found", false));
    }
  }

  @Test
  public void webSearchStoresWordPressAndScrapedHits() throws Exception {
    // The WordPress source with an empty blog id. The web-search JSON comes from useBlogger.
    useBlogger(false, "");
    WorkInfo info = run(MubPostSearchWebWorker.class, new Data.Builder().putString("search_query", "Story 12").build());
    assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
    assertEquals(1, count("SELECT COUNT(*) FROM mub_search WHERE postId = '12' AND title = 'Story 12'"));
    // The scraped hit keeps the link path as postId and resolves the image against the server as
    // thumb. Its streamData holds the watch link made absolute.
    assertEquals(1, count("SELECT COUNT(*) FROM mub_search WHERE postId = '/watch/1' AND title = 'Clip one' AND thumb = ?"
        + " AND streamData LIKE ?", server.url() + "img/1.png", "%\"url\":\"" + server.url() + "watch/1\"%"));
    // Two rows carry module MUB, the WEB player from stream_data and the source's traffic_url as
    // url.
    assertEquals(2, count("SELECT COUNT(*) FROM mub_search WHERE module = 'MUB' AND modulePlayer = 'WEB' AND url = 'https://traffic.test/'"));
    assertEquals(3, count("SELECT COUNT(*) FROM mub_search"));
  }

  @Test
  public void aSourceSearchesTheQueryAsGivenWhateverAnEarlierOneReplaced() throws Exception {
    // The same WordPress source is listed twice, and only the first sets replace_space to an
    // underscore.
    String wp = "{\"native\":\"WordPress\",\"search_url\":\"" + server.url() + "wp/site/wp-json/wp/v2/posts?search=%s\"";
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("is_search_mub_web", true,
        "mub_web_search_json", "{\"sources\":[" + wp + ",\"replace_space\":\"_\"}," + wp + "}]}"));
    assertEquals(WorkInfo.State.SUCCEEDED, run(MubPostSearchWebWorker.class, new Data.Builder().putString("search_query", "Story 12").build()).getState());
    // One row with id 12 proves the second source searched "Story 12" with its space, not the
    // first source's replaced query.
    assertEquals(1, count("SELECT COUNT(*) FROM mub_search WHERE postId = '12'"));
  }

  @Test
  public void savedRowsAreRefreshedFromTheSource() throws Exception {
    for (boolean blogger : new boolean[] {true, false}) {
      useBlogger(blogger, "blog");
      sql("DELETE FROM mub_saved");
      // Two stale rows titled old with date 0, keyed by the ids of Story 5 and Story 6 for the
      // current source.
      sql("INSERT INTO mub_saved (id, title, dateMillis, timestamp) VALUES (?, 'old', 0, 1), (?, 'old', 0, 1)",
          blogger ? "b5" : "5", blogger ? "b6" : "6");
      assertEquals(WorkInfo.State.SUCCEEDED, run(MubPostSavedWorker.class, Data.EMPTY).getState());
      // Story 5 is rewritten from the source by the time the worker succeeds.
      assertEquals(1, count("SELECT COUNT(*) FROM mub_saved WHERE title = 'Story 5' AND module = 'MUB'"));
      // Blogger answers the second post later (ActionRunnable case 0).
      for (int i = 0; i < 100 && count("SELECT COUNT(*) FROM mub_saved WHERE title = 'Story 6'") == 0; i++) {
        // Polls up to 100 times at 50 ms, about five seconds, for the later answer.
        Thread.sleep(50);
      }
      assertEquals(1, count("SELECT COUNT(*) FROM mub_saved WHERE title = 'Story 6' AND module = 'MUB'"));
    }
    // Checked once after both passes: the saved worker leaves is_saved_mub_refreshed true.
    assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_saved_mub_refreshed", false));
  }

  @Test
  public void errorsFailWithTheFlag() throws Exception {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    // The loading flag of module 1 is set on beforehand, and the failing page worker must clear
    // it.
    prefs.edit().putBoolean("current_mub_page_loading1", true).commit();
    sql("INSERT INTO mub_modules (moduleId, title) VALUES (1, 'Clips')");
    // A blog id for which the Blogger calls fail.
    useBlogger(true, "missing-blog");
    WorkInfo page = run(MubPostWorker.class, new Data.Builder().putInt("module_id", 1).putString("cat_id", "Clips").build());
    assertTrue(page.getOutputData().getBoolean("is_has_failed", false));
    assertFalse(prefs.getBoolean("current_mub_page_loading1", true));
    WorkInfo search = run(MubPostSearchWorker.class, new Data.Builder().putString("search_query", "Story").build());
    assertTrue(search.getOutputData().getBoolean("is_has_failed", false));
    // Unlike the page and search workers, which flag is_has_failed, the saved worker ends in state
    // FAILED.
    assertEquals(WorkInfo.State.FAILED, run(MubPostSavedWorker.class, Data.EMPTY).getState());

    // With web search switched off, the web worker fails and still sets is_has_failed.
    Map<String, Object> off = new HashMap<>();
    off.put("is_search_mub_web", false);
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(off);
    WorkInfo web = run(MubPostSearchWebWorker.class, new Data.Builder().putString("search_query", "Story 12").build());
    assertEquals(WorkInfo.State.FAILED, web.getState());
    assertTrue(web.getOutputData().getBoolean("is_has_failed", false));
  }
}
