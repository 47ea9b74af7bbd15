/*
 * Before each test, a fresh app is pointed at a local content server holding seventeen posts
 * through a remote-config default. One Mic module row is then inserted and the module's tabs are
 * loaded. Each test drives a view model and observes its LiveData forever so that the paged list
 * gets filled. It then polls with await until both the list size and the unique work's SUCCEEDED
 * state match. Table counts are read through TestSupport.count on the app's own database.
 */
package w6;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.tasks.ModuleLoadRunnable;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.MyApplication;
import com.normebex.app.TestSupport;
import com.normebex.app.db.AppDatabase;
import contentstub.ContentServer;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Mic view models page rows out of the database and run the workers under their unique names. */
@RunWith(RobolectricTestRunner.class)
public class MicViewModelsTest {
  private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
  private ContentServer server;
  private AppDatabase database;

  @Before
  public void serveSeventeenPosts() throws Exception {
    TestSupport.freshApp(app);
    File data = TestSupport.seventeenPosts("MIC", "Live");
    server = new ContentServer(data);
    server.start();
    // The module config is a JSON string whose url points at the running server, so the server
    // must be started before its url is read here.
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("module_mic_json", "{\"url\":\"" + server.url() + "wp/site/\"}"));
    database = (AppDatabase) app.getRepository().database;
    // The insert has to come before loadTabs so that the module row exists when the tabs are
    // loaded.
    TestSupport.off(() -> {
      // Module id 1 is the one that the tests' Bundles and unique work names refer to, for example
      // module_id 1 and name_mic_refresh_work1.
      database.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO mic_modules (moduleId, moduleKey) VALUES (1, 'date')");
      return ModuleLoadRunnable.loadTabs(app, 4);
    });
  }

  @After
  public void stopServer() {
    // Every @Before starts a new server, so each test stops its own.
    server.stop();
  }

  /** Idles the main looper until the condition holds. */
  private void await(Callable<Boolean> condition) throws Exception {
    // Fails with "timed out" after 20 seconds of wall time. Each pass idles the main looper so
    // that posted LiveData values and work results reach their observers, then sleeps 20 ms to
    // give other threads time.
    long end = System.currentTimeMillis() + 20_000;
    while (!condition.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  private <T> int size(LiveData<PagedList<T>> list) {
    // -1 marks a list that has not been delivered yet, so checks such as >= 15 fail until the
    // first page arrives.
    return list.getValue() == null ? -1 : list.getValue().size();
  }

  private int count(String sql) throws Exception {
    return TestSupport.count(database, sql);
  }

  private boolean succeeded(String uniqueName) throws Exception {
    List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get();
    // Only the first WorkInfo under the name is checked; an empty list means that nothing has been
    // enqueued under that name yet.
    return !infos.isEmpty() && infos.get(0).getState() == WorkInfo.State.SUCCEEDED;
  }

  @Test
  public void postsRefreshWhenEmptyAndLoadMore() throws Exception {
    MicPostsViewModel model = new MicPostsViewModel(app);
    Bundle tab = new Bundle();
    tab.putInt("module_id", 1);
    tab.putString("cat_id", "3");
    model.loadPosts(tab);
    // The LiveData holds a value only while it has an active observer; this empty lambda exists
    // only to keep it active.
    model.postsLiveData.observeForever(list -> { });
    // The refresh gives at least 15 of the seventeen rows; the load-more below brings the total to
    // 17.
    await(() -> size(model.postsLiveData) >= 15 && succeeded("name_mic_refresh_work1"));
    model.enqueueLoadMore(tab);
    await(() -> size(model.postsLiveData) == 17 && succeeded("name_mic_load_more_work1"));
    TestSupport.off(() -> {
      // Deleting for module id 1 must empty mic_posts, as the next assertion checks.
      new DeletePostRunnable(model, 1).run();
      return null;
    });
    assertEquals(0, count("SELECT COUNT(*) FROM mic_posts"));

    CategoriesViewModel categories = new CategoriesViewModel(app);
    categories.loadCategories();
    categories.categoriesLiveData.observeForever(list -> { });
    // Waits until the categories list holds exactly one row.
    await(() -> size(categories.categoriesLiveData) == 1);
  }

  @Test
  public void relatedAndSearchRunUnderTheirNames() throws Exception {
    RelatedPostsViewModel related = new RelatedPostsViewModel(app);
    related.arguments = new Bundle();
    related.arguments.putString("post_id", "1");
    related.arguments.putString("b_categories", "3");
    // The related model syncs before it refreshes; the refresh gives 10 rows and the load-more
    // takes the list to 16.
    related.syncMicData();
    related.loadRelatedPosts();
    related.relatedLiveData.observeForever(list -> { });
    related.enqueueRelatedRefresh();
    await(() -> size(related.relatedLiveData) == 10 && succeeded("name_related_mic_post_refresh_work"));
    related.enqueueRelatedLoadMore();
    await(() -> size(related.relatedLiveData) == 16 && succeeded("name_related_mic_post_load_more_work"));

    SearchViewModel search = new SearchViewModel(app);
    search.enqueueSearchLoadMore("Story");
    await(() -> succeeded("name_mic_post_search_load_more_work"));
    // The search for "Story" stores 2 rows; syncSearchData must then empty mic_search.
    assertEquals(2, count("SELECT COUNT(*) FROM mic_search"));
    search.syncSearchData();
    await(() -> count("SELECT COUNT(*) FROM mic_search") == 0);
  }
}
