/*
 * Checks that VIEW links routed by the manifest to DeepLinkActivity end on the right next screen.
 * Module post links open PostPlayerExoActivity with the post's id, title and module in its
 * "i_bundle" extra. Empty or unrecognized links restart StartActivity on a cleared task. Before
 * each test, a local ContentServer serves seventeen generated posts and an HTML page, and remote
 * config defaults point the blogger API and the MAV and MUB sites at it before the fetch. open()
 * runs the main looper until something starts, and the first test reuses the last intent it
 * returns to build the post screen.
 */
package com.normebex.app.ui.activities;

import static android.os.Looper.getMainLooper;
import static com.normebex.app.ui.activities.modules.ExoPlayersTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.MyApplication;
import com.normebex.app.StartActivity;
import com.normebex.app.TestSupport;
import com.normebex.app.R;
import com.normebex.app.ui.activities.modules.PostPlayerExoActivity;
import contentstub.ContentServer;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** VIEW intents to DeepLinkActivity resolved against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
  /**
   * Robolectric's application, cast so TestSupport can reset it before each case.
   */
  private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
  private ContentServer server;

  @Before
  public void serveTheModule() throws Exception {
    TestSupport.freshApp(app);
    shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
    // The page's shortlink carries p=12, which the first case expects as post id "12". So the post
    // is found from the page content, not from the link's own path.
    File data = TestSupport.seventeenPosts("MAV", "Movies");
    new File(data, "files").mkdirs();
    Files.write(new File(data, "files/story.html").toPath(),
        "<html><head><link rel=\"shortlink\" href=\"https://wp.test/?p=12\"></head><body></body></html>".getBytes());
    server = new ContentServer(data);
    server.start();
    Map<String, Object> remote = new HashMap<>();
    remote.put("blogger_api_base_url", server.url() + "blogger/");
    remote.put("module_mav_json", "{\"url\":\"https://blog.test\",\"google_blog_id\":\"blog\",\"related_per_page\":20}");
    remote.put("module_mub_json", "{\"url\":\"" + server.url() + "wp/site/\"}");
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
    TestSupport.fetchRemoteConfig(app); // the sites are known from the fetch on, no module home opened
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** Opens the link and waits for the screen it leads to. */
  private Intent open(String link) throws Exception {
    // A null link gives a VIEW intent with no data, which is still launched to test the fallback.
    Intent view = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
    if (link != null) { // the manifest routes the link here
      assertEquals(DeepLinkActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
    }
    try (ActivityController<DeepLinkActivity> controller = Robolectric.buildActivity(DeepLinkActivity.class, view).setup()) {
      // Polls up to 500 times, 20 ms apart (about ten seconds). Idling the looper runs posted
      // callbacks, and the sleep lets work on other threads post back before the next check.
      for (int i = 0; i < 500; i++) {
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        if (next != null) {
          // DeepLinkActivity must finish once it hands off, so it does not stay under the screen
          // it opened.
          assertTrue(controller.get().isFinishing());
          return next;
        }
        Thread.sleep(20);
      }
    }
    throw new AssertionError("the link led nowhere: " + link);
  }

  @Test
  public void moduleLinksOpenTheirPostInThePostScreenWithItsRelatedPosts() throws Exception {
    String[][] cases = {{server.url() + "files/story.html", "12", "Story 12"}, {"normebex://https://blog.test/3", "b3", "Story 3"}};
    Intent post = null;
    for (String[] c : cases) {
      post = open(c[0]);
      assertEquals(PostPlayerExoActivity.class.getName(), post.getComponent().getClassName());
      Bundle bundle = post.getBundleExtra("i_bundle");
      assertEquals(c[1], bundle.getString("post_id"));
      assertEquals(c[2], bundle.getString("title"));
      assertEquals("MAV", bundle.getString("m_module"));
    }
    // PostRelatedWorker lists the other posts of its label (one page), and no empty view covers them once its work is done
    try (ActivityController<PostPlayerExoActivity> screen = Robolectric.buildActivity(PostPlayerExoActivity.class, post).setup()) {
      RecyclerView list = screen.get().findViewById(R.id.related_list);
      // Seventeen posts share the label, so 16 are the others besides the one shown. The wait also
      // requires the tagged refresh work to be finished, so the empty-view check sees its final
      // state.
      until(() -> list.getAdapter().getItemCount() == 16 && refreshDone());
      assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.empty_view).getVisibility());
    }
  }

  private boolean refreshDone() {
    try {
      // Reads the first WorkInfo under the tag, blocking on the future. Any exception, including
      // get(0) on an empty list, becomes an AssertionError instead of a false result.
      return WorkManager.getInstance(app).getWorkInfosByTag("related_post_mav_refresh_work").get().get(0).getState().isFinished();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void anEmptyOrUnknownLinkGoesBackToTheStart() throws Exception {
    // The three cases are null for no data, a link on the known blog that leads to no post, and a
    // custom-scheme link whose remainder is not a full URL.
    for (String link : new String[] {null, "https://blog.test/404", "normebex://blog.test/3"}) {
      Intent start = open(link);
      assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
      assertTrue(start.getBooleanExtra("is_go_home", false));
      // Masks the flags so that only NEW_TASK and CLEAR_TASK are compared and other flags may be
      // present.
      assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
          start.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
  }
}
