/*
 * Stands in for what a device does between and around tests. It clears process-wide singletons by
 * reflection so each test builds its own database, WorkManager and view-model factory. Other
 * helpers run callables on a background thread, and poll the main looper until some asynchronous
 * step finishes: a remote fetch, a WorkManager request, a web view load, or the end of pool
 * threads. Each poll has its own time limit. The remaining helpers write the JSON and HTML data
 * folders that ContentServer serves to the app under test.
 */
package com.normebex.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.webkit.WebView;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;
import com.google.gson.Gson;
import com.normebex.app.db.AppDatabase;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;
import repository.AppContainer;

/** What the device would do for the tests: a fresh database and WorkManager per test, off-main-thread calls. */
public final class TestSupport {
  private TestSupport() {}

  /** Forgets the last test's database and starts WorkManager the way its start-up initializer does. */
  public static void freshApp(Context app) throws Exception {
    // AppDatabase keeps its singleton in a private static field, so reflection is the only way to
    // reset it. The old database is closed before the field is cleared.
    Field instance = AppDatabase.class.getDeclaredField("instance");
    instance.setAccessible(true);
    AppDatabase old = (AppDatabase) instance.get(null);
    if (old != null) {
      old.close();
    }
    instance.set(null, null);
    // The container is cleared too, so it is created again for this test.
    AppContainer.instance = null;
    Field workManager = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
    workManager.setAccessible(true);
    // WorkManager.initialize throws if an instance already exists, so both the default instance
    // and the delegate are cleared first.
    workManager.set(null, null);
    WorkManagerImpl.setDelegate(null);
    // The device names the app's process after its package. Robolectric (SDK 28+) leaves that name
    // unset once the application has meta-data, and WorkManager then runs no work in "a secondary
    // process".
    app.getApplicationInfo().processName = app.getPackageName();
    // Must follow the process-name line above, so that this WorkManager runs work.
    WorkManager.initialize(app, new Configuration.Builder().build());
    // The view-model factory keeps the first test's application (one process, one application on a
    // device): forget it, so view models read this test's preferences.
    Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
    factory.setAccessible(true);
    factory.set(null, null);
  }

  /** Runs the app's remote fetch over the values set and idles the main looper until its completion has run. */
  public static void fetchRemoteConfig(Context app) throws Exception {
    // Resetting the flag first makes the loop wait for this fetch, not for an earlier one that
    // already finished.
    PrefsStore.setRemoteConfigFetchComplete(app, false);
    RemoteConfig.initRemoteConfig(app);
    // Waits up to 500 × 20 ms = 10 s, then returns without failing even if the fetch never
    // completed.
    for (int i = 0; i < 500 && !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_remote_config_fetch_complete", false); i++) {
      Thread.sleep(20);
      shadowOf(getMainLooper()).idle();
    }
  }

  /** Runs a database call on another thread, as the app does. */
  public static <T> T off(Callable<T> call) throws Exception {
    // Each call gets a new single-thread executor; get() blocks until the call ends and rethrows
    // its failure wrapped in an ExecutionException.
    Future<T> result = Executors.newSingleThreadExecutor().submit(call);
    return result.get();
  }

  /** Whether every thread of an Executors pool that had no thread in before (the live threads then) has ended within 10 s. */
  public static boolean poolThreadsEnd(Set<Thread> before) throws Exception {
    // Checks every 50 ms for 10 s, idling the main looper each time so posted callbacks can let
    // the pool's tasks end.
    for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      shadowOf(getMainLooper()).idle();
      if (Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("pool-")
          && before.stream().noneMatch(b -> b.getName().startsWith(t.getName().replaceAll("thread-.*", ""))))) {
        return true;
      }
    }
    return false;
  }

  /** Enqueues the work and idles the main looper until it has finished. */
  public static WorkInfo run(Context app, WorkRequest request) throws Exception {
    WorkManager manager = WorkManager.getInstance(app);
    // getResult().get() returns only once the request is stored, so the first status read below
    // finds it.
    manager.enqueue(request).getResult().get();
    long end = System.currentTimeMillis() + 30_000;
    while (System.currentTimeMillis() < end) {
      shadowOf(getMainLooper()).idle();
      WorkInfo info = manager.getWorkInfoById(request.getId()).get();
      // isFinished is true for SUCCEEDED, FAILED and CANCELLED, so a failed run is returned too,
      // not waited on.
      if (info != null && info.getState().isFinished()) {
        return info;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("work did not finish: " + request.getId());
  }

  /**
   * A data folder for the content stand-in with 17 posts of the module (1 oldest), each carrying
   * stream data: blog "blog" (Blogger, under the label) and site "site" (WordPress, category 3, tag 7).
   */
  public static File seventeenPosts(String module, String label) throws IOException {
    File data = Files.createTempDirectory("posts").toFile();
    new File(data, "blogger").mkdirs();
    new File(data, "wordpress").mkdirs();
    StringBuilder blogger = new StringBuilder("[");
    StringBuilder wordpress = new StringBuilder("[");
    for (int i = 1; i <= 17; i++) {
      // In the file, \\\" becomes \", an escaped quote inside the JSON content string, so the
      // script's JSON stays valid within the post body.
      String content = "<p>Story " + i + "</p><script id=\\\"__STR34M_X_D4T4__\\\">{\\\"module\\\":\\\"" + module + "\\\","
          + "\\\"format\\\":\\\"video\\\",\\\"servers\\\":[{\\\"player\\\":\\\"EXO\\\",\\\"url\\\":\\\"https://video.test/v" + i + "\\\"}]}</script>";
      // Post i is dated day i of one month at 10:00, so a higher i is always newer. The %02d pad
      // keeps days 1 to 17 in two digits.
      String day = String.format("2024-01-%02dT10:00:00", i);
      // Blogger's published time gets a Z suffix, while WordPress's date keeps the bare local
      // form.
      blogger.append(i > 1 ? "," : "").append("{\"id\":\"b").append(i).append("\",\"title\":\"Story ").append(i)
          .append("\",\"content\":\"").append(content).append("\",\"published\":\"").append(day)
          .append("Z\",\"url\":\"https://blog.test/").append(i).append("\",\"labels\":[\"").append(label).append("\"]}");
      wordpress.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"date\":\"").append(day)
          .append("\",\"link\":\"https://wp.test/").append(i).append("\",\"title\":{\"rendered\":\"Story ").append(i)
          .append("\"},\"content\":{\"rendered\":\"").append(content).append("\"},\"categories\":[3],\"tags\":[7]}");
    }
    Files.write(new File(data, "blogger/blog.json").toPath(), blogger.append("]").toString().getBytes());
    Files.write(new File(data, "wordpress/site.json").toPath(), wordpress.append("]").toString().getBytes());
    return data;
  }

  /**
   * A web-search page of the stand-in (files/NAME): three hits under ".results": "Clip one" with a
   * path link and a thumb, "Clip two" with an absolute link in its title, and a javascript: link.
   */
  public static void searchPage(File data, String name) throws IOException {
    // ContentServer serves the files folder, so the page is reachable as files/NAME.
    new File(data, "files").mkdirs();
    Files.write(new File(data, "files/" + name).toPath(), ("<div class=results>"
        + "<article><h2>Clip one</h2><a href=/watch/1></a><img src=/img/1.png></article>"
        + "<article><a title='Clip two' href='https://other.test/2'></a></article>"
        + "<article><h2>Script</h2><a href='javascript:go()'></a></article></div>").getBytes());
  }

  /**
   * Once the web view (set to run its client's page-load callbacks) has loaded an address holding
   * the text, its page script answers the page that the stand-in serves there.
   */
  public static void loadPage(WebView web, String text) throws Exception {
    for (long end = System.currentTimeMillis() + 20_000; shadowOf(web).getLastLoadedUrl() == null
        || !shadowOf(web).getLastLoadedUrl().contains(text); Thread.sleep(20)) {
      if (System.currentTimeMillis() > end) throw new AssertionError("no page " + text);
      shadowOf(getMainLooper()).idle();
    }
    // One more idle runs callbacks posted by that load before the page script is answered.
    shadowOf(getMainLooper()).idle();
    HttpURLConnection served = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
    // A non-200 answer is read from the error stream, so a missing page still delivers its body.
    InputStream html = served.getResponseCode() == 200 ? served.getInputStream() : served.getErrorStream();
    // Gson turns the HTML into a JSON string literal, the form evaluateJavascript hands its
    // callback for a string result.
    shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(new Gson().toJson(new String(html.readAllBytes())));
  }

  /** The first column of the query's first row, read off the main thread. */
  public static int count(AppDatabase database, String sql, Object... args) throws Exception {
    // Meant for single-value queries such as COUNT(*); args are bound to the query's placeholders,
    // and the first row is assumed to exist.
    return off(() -> {
      try (Cursor cursor = database.query(sql, args)) {
        cursor.moveToFirst();
        return cursor.getInt(0);
      }
    });
  }
}
