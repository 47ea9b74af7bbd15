/*
 * Runs YoutubeSearchWorker against a ContentServer whose youtube/videos.json describes two videos,
 * and checks the rows written to youtube_search. Setup writes the file into a temporary folder,
 * starts the server and points youtube_api_base_url at it. search runs the worker with one query,
 * and count reads a single integer through a Cursor.
 */
package com.normebex.app.service.modules.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.MyApplication;
import com.normebex.app.TestSupport;
import com.normebex.app.db.AppDatabase;
import contentstub.ContentServer;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The YouTube search against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeSearchWorkerTest {
  private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
  private ContentServer server;

  @Before
  public void serveTwoVideos() throws Exception {
    TestSupport.freshApp(app);
    File data = Files.createTempDirectory("yt").toFile();
    new File(data, "youtube").mkdirs();
    // v1 is an ordinary upload with a duration, a view count, a channel and a high thumbnail. v2
    // is live, with duration P0D and no statistics, channel or thumbnail.
    Files.write(new File(data, "youtube/videos.json").toPath(), ("["
        + "{\"id\":\"v1\",\"snippet\":{\"title\":\"Cat tricks\",\"publishedAt\":\"2024-01-05T10:00:00Z\",\"liveBroadcastContent\":\"none\","
        + "\"channelId\":\"c1\",\"channelTitle\":\"Cats\",\"thumbnails\":{\"high\":{\"url\":\"https://img.test/v1.jpg\"}}},"
        + "\"contentDetails\":{\"duration\":\"PT5M30S\"},\"statistics\":{\"viewCount\":\"1234567\"}},"
        + "{\"id\":\"v2\",\"snippet\":{\"title\":\"Cat cam\",\"publishedAt\":\"2024-01-06T10:00:00Z\",\"liveBroadcastContent\":\"live\"},"
        + "\"contentDetails\":{\"duration\":\"P0D\"}}]").getBytes());
    server = new ContentServer(data);
    server.start();
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("youtube_api_base_url", server.url() + "youtube/v3/"));
  }

  @After
  public void stopServer() {
    server.stop();
  }

  private WorkInfo search(String query) throws Exception {
    return TestSupport.run(app, new OneTimeWorkRequest.Builder(YoutubeSearchWorker.class)
        .setInputData(new Data.Builder().putString("search_query", query).build()).build());
  }

  private int count(String sql) throws Exception {
    AppDatabase database = (AppDatabase) app.getRepository().database;
    return TestSupport.off(() -> {
      try (Cursor cursor = database.query(sql, null)) {
        // COUNT(*) always returns one row, but the cursor must be moved onto it before getInt.
        cursor.moveToFirst();
        return cursor.getInt(0);
      }
    });
  }

  @Test
  public void videosAreStoredWithTheirDetails() throws Exception {
    assertEquals(WorkInfo.State.SUCCEEDED, search("cat").getState());
    // PT5M30S is shown as 5:30 and the view count gains thousands separators. publishedMillis is
    // v1's publishedAt in epoch milliseconds.
    assertEquals(1, count("SELECT COUNT(*) FROM youtube_search WHERE id = 'v1' AND durationText = '5:30' AND viewCount = '1,234,567'"
        + " AND thumbnailUrl = 'https://img.test/v1.jpg' AND channelTitle = 'Cats' AND isLive = 0 AND publishedMillis = 1704448800000"));
    // A live video shows LIVE in place of its zero duration and is flagged isLive.
    assertEquals(1, count("SELECT COUNT(*) FROM youtube_search WHERE id = 'v2' AND durationText = 'LIVE' AND isLive = 1"));
  }

  @Test
  public void noVideosAskForTheWebViewSearch() throws Exception {
    WorkInfo info = search("dogs");
    // A query with no videos fails the work, asks for the web view search and stores no rows.
    assertEquals(WorkInfo.State.FAILED, info.getState());
    assertTrue(info.getOutputData().getBoolean("is_search_with_webview", false));
    assertEquals(0, count("SELECT COUNT(*) FROM youtube_search"));
  }
}
