/*
 * Before each test, a ContentServer is started with one Blogger post and one WordPress post. Both
 * share the same HTML body and a PNG thumbnail, and remote config is pointed at the server and
 * fetched. NotificationWorker is run through TestSupport.run with hand-built input data, or
 * enqueued by OneSignal.receiveNotification. The posted notifications are then read from
 * NotificationManager's shadow by tag, always with id 1. A push from a module names a post by its
 * launch URL, and the worker looks that post up on the server to build the notification's title,
 * text, picture and tap target.
 */
package com.normebex.app.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.MyApplication;
import com.normebex.app.TestSupport;
import com.normebex.app.ui.activities.modules.PostPlayerExoActivity;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import contentstub.ContentServer;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushes through the OneSignal extension, NotificationWorker against the content stand-in, and ActionReceiver. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
  /**
   * The Blogger post below carries this url, and the Blogger case passes it as launchURL.
   */
  private static final String POST_URL = "https://blog.test/2024/01/story.html";
  private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
  private ContentServer server;
  private NotificationManager manager;

  @Before
  public void serveOnePostEach() throws Exception {
    // Runs first, so the worker enqueued here runs on a fresh WorkManager with no leftover work.
    TestSupport.freshApp(app);
    manager = app.getSystemService(NotificationManager.class);
    File data = Files.createTempDirectory("push").toFile();
    for (String dir : new String[] {"blogger", "wordpress", "files/img", "files/wp"}) {
      new File(data, dir).mkdirs();
    }
    // A real PNG is copied so the worker's image download decodes and the picture checks can pass.
    Files.copy(Paths.get("stubs/data/files/images/thumb.png"), new File(data, "files/img/p.png").toPath());
    // Both posts share this body. The tests expect "Hello world" as the text, with the tags and
    // the script left out.
    String content = "<p>Hello <b>world</b></p><script id=\\\"__STR34M_X_D4T4__\\\">{\\\"module\\\":\\\"MAV\\\","
        + "\\\"format\\\":\\\"video\\\",\\\"servers\\\":[{\\\"player\\\":\\\"EXO\\\",\\\"url\\\":\\\"https://video.test/v\\\"}]}</script>";
    // The title keeps <b> markup, while the tests expect "Story One", so markup is stripped from
    // titles too.
    Files.write(new File(data, "blogger/mavblog.json").toPath(), ("[{\"id\":\"b1\",\"title\":\"Story <b>One</b>\",\"content\":\""
        + content + "\",\"url\":\"" + POST_URL + "\",\"images\":[{\"url\":\"{{server}}files/img/p.png\"}]}]").getBytes());
    Files.write(new File(data, "wordpress/mav.json").toPath(), ("[{\"id\":5,\"link\":\"https://wp.test/story\",\"title\":{\"rendered\":"
        + "\"WP Story\"},\"content\":{\"rendered\":\"" + content + "\"},\"jetpack_featured_media_url\":\"{{server}}files/img/p.png\"}]").getBytes());
    // The page's shortlink carries p=5, the id of the WordPress post, which is how a page URL is
    // linked to that post.
    Files.write(new File(data, "files/wp/story.html").toPath(),
        "<html><head><link rel=\"shortlink\" href=\"https://wp.test/?p=5\"></head><body></body></html>".getBytes());
    server = new ContentServer(data);
    server.start();
    Map<String, Object> remote = new HashMap<>();
    remote.put("blogger_api_base_url", server.url() + "blogger/");
    // The google_blog_id "mavblog" matches the blogger/mavblog.json file written above.
    remote.put("module_mav_json", "{\"url\":\"https://blog.test\",\"google_blog_id\":\"mavblog\"}");
    remote.put("module_mub_json", "{\"url\":\"" + server.url() + "wp/mav/\"}");
    remote.put("is_enable_mav_module", true);
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
    // Waits until the app's fetch has finished, so the worker reads these values.
    TestSupport.fetchRemoteConfig(app);
  }

  @After
  public void stopServer() {
    server.stop();
  }

  private WorkInfo runWorker(Map<String, Object> input) throws Exception {
    return TestSupport.run(app, new OneTimeWorkRequest.Builder(NotificationWorker.class).setInputData(new Data(input)).build());
  }

  private static Map<String, Object> modulePush(String launchUrl, boolean blogger) {
    Map<String, Object> input = new HashMap<>();
    // The id becomes the notification tag, "n-true" for Blogger and "n-false" for WordPress, which
    // awaitNotification looks up.
    input.put("notificationId", "n-" + blogger);
    input.put("launchURL", launchUrl);
    input.put("is_module_notification", true);
    input.put("is_module_blogger", blogger);
    input.put("is_module_wordpress", !blogger);
    return input;
  }

  /** The notification posted under the tag, waiting for its image to load; null after 10 s. */
  private Notification awaitNotification(String tag) throws Exception {
    // Polls for up to 500 × 20 ms = 10 s, idling the main looper so that the image load and the
    // posting can finish.
    for (int i = 0; i < 500; i++) {
      shadowOf(getMainLooper()).idle();
      Notification notification = shadowOf(manager).getNotification(tag, 1);
      if (notification != null) {
        return notification;
      }
      Thread.sleep(20);
    }
    return null;
  }

  @Test
  public void extensionQueuesTheWorkerWithThePushedData() throws Exception {
    // The push carries POST_URL as its launch URL and one action button, so it should take the
    // module-post path.
    OneSignal.receiveNotification(app, new OSNotification("n1", "Title", "Body", null, null, POST_URL,
        Collections.singletonList(new OSNotification.ActionButton("Open"))));
    WorkManagerImpl work = WorkManagerImpl.getInstance(app);
    // the extension enqueues on WorkManager's own thread: wait for the row
    List<String> ids = TestSupport.off(() -> work.getWorkDatabase().workSpecDao().getAllWorkSpecIds());
    // Waits up to 250 × 20 ms = 5 s for the row to appear.
    for (int i = 0; i < 250 && ids.isEmpty(); i++) {
      Thread.sleep(20);
      ids = TestSupport.off(() -> work.getWorkDatabase().workSpecDao().getAllWorkSpecIds());
    }
    // freshApp left WorkManager empty, so the only spec is the one this push enqueued.
    assertEquals(1, ids.size());
    String id = ids.get(0);
    WorkSpec spec = TestSupport.off(() -> work.getWorkDatabase().workSpecDao().getWorkSpec(id));
    assertEquals(NotificationWorker.class.getName(), spec.workerClassName);
    assertEquals("Body", spec.input.getString("content"));
    // The body becomes "content" and the first button's text becomes "CTA".
    assertEquals("Open", spec.input.getString("CTA"));
    assertTrue(spec.input.getBoolean("is_module_blogger", false));
    assertFalse(spec.input.getBoolean("is_module_wordpress", true));
    // The queued worker then really runs and posts under the push's id.
    assertNotNull(awaitNotification("n1"));

    // A push with no launch URL and no buttons instead enqueues the unique feed_sync_on_push work.
    OneSignal.receiveNotification(app, new OSNotification("n2", "Title", "Body", null, null, null, null));
    assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("feed_sync_on_push").get().size());
    // Cancelled so that the sync work does not keep running after the test.
    WorkManager.getInstance(app).cancelUniqueWork("feed_sync_on_push").getResult().get();
  }

  @Test
  public void modulePostsArePostedWithTitleTextAndImage() throws Exception {
    String[][] cases = {{POST_URL, "Story One"}, {server.url() + "files/wp/story.html", "WP Story"}};
    for (String[] c : cases) {
      boolean blogger = c[0].equals(POST_URL);
      assertEquals(WorkInfo.State.SUCCEEDED, runWorker(modulePush(c[0], blogger)).getState());
      Notification notification = awaitNotification("n-" + blogger);
      assertNotNull(notification);
      assertEquals(c[1], notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
      assertEquals("Hello world", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
      // EXTRA_PICTURE is present only when the notification uses the big-picture style with a
      // loaded bitmap.
      assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
      assertEquals("new_posts_channel_high", notification.getChannelId());
      // Tapping is expected to open the EXO player, the player named in the post's server list.
      assertEquals(PostPlayerExoActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
  }

  @Test
  public void feedPushActionOpensTheLinkAndRemovesTheNotification() throws Exception {
    Map<String, Object> input = new HashMap<>();
    input.put("notificationId", "n3");
    input.put("title", "News");
    input.put("content", "Read this");
    input.put("bigPicture", server.url() + "files/img/p.png");
    input.put("launchURL", "https://news.test/a");
    input.put("CTA", "Open");
    // With no module flags, the input takes the feed-push path, which uses the title, content and
    // picture as given.
    runWorker(input);
    Notification notification = awaitNotification("n3");
    assertEquals("News", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("Read this", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
    assertEquals("Open", notification.actions[0].title.toString());

    // Firing the action's PendingIntent must open the link with ACTION_VIEW and also remove the
    // notification.
    notification.actions[0].actionIntent.send();
    shadowOf(getMainLooper()).idle();
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("https://news.test/a", opened.getDataString());
    assertNull(shadowOf(manager).getNotification("n3", 1));
  }

  @Test
  public void aMissingOrUnloadablePostPostsNothing() throws Exception {
    // Neither the Blogger post list nor the server has anything at these addresses.
    String[] urls = {"https://blog.test/2024/01/gone.html", server.url() + "files/wp/gone.html"};
    for (String url : urls) {
      boolean blogger = url.startsWith("https://blog.test");
      // The worker still ends in SUCCEEDED, and an empty manager shows it posted nothing.
      assertEquals(WorkInfo.State.SUCCEEDED, runWorker(modulePush(url, blogger)).getState());
      shadowOf(getMainLooper()).idle();
      assertEquals(0, shadowOf(manager).size());
    }
  }
}
