/*
 * Robolectric tests of YoutubeSearchActivity against a ContentServer serving stubs/data, with the
 * YouTube API base URL pointed at it through Remote Config defaults. search submits a query
 * through the toolbar's SearchView. Results arrive asynchronously, so the tests poll with
 * ExoPlayersTest.until. play taps a row, builds YoutubePlayerFsActivity from the intent that was
 * started, and returns the HTML the player loads. The order matters: @Before starts the server and
 * sets the defaults before the screen is built, and @After stops the server.
 */
package com.normebex.app.ui.activities.youtube;

import static com.normebex.app.ui.activities.modules.ExoPlayersTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.TestSupport;
import contentstub.ContentServer;
import java.io.File;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The YouTube search screen against the content stand-in's sample videos. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeSearchTest {
  /**
   * The Robolectric application, used for its string resources.
   */
  private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
  private ContentServer server;
  private YoutubeSearchActivity screen;

  @Before
  public void openSearch() throws Exception {
    TestSupport.freshApp(app);
    // The path is relative to the test's working directory.
    server = new ContentServer(new File("stubs/data"));
    server.start();
    // Set before the activity is built, so the screen already sees the server's URL.
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("youtube_api_base_url", server.url() + "youtube/v3/"));
    // An empty bundle under "i_bundle" is enough to open the search screen.
    screen = Robolectric.buildActivity(YoutubeSearchActivity.class, new Intent().putExtra("i_bundle", new Bundle()))
        .setup().get();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** Types the query into the toolbar's search view and submits it. */
  private void search(String query) {
    // The search view is the action view of the toolbar menu's search item; setQuery with submit
    // true runs the screen's submit handling.
    Toolbar toolbar = screen.findViewById(R.id.toolbar);
    ((SearchView) toolbar.getMenu().findItem(R.id.action_search_view).getActionView()).setQuery(query, true);
  }

  @Test
  public void foundVideosAreListedAndOpenFullScreen() throws Exception {
    search("sample video");
    RecyclerView list = screen.findViewById(R.id.youtubeResultList);
    // Waits for both results and for row 0 to be bound, since its view holder is null until then.
    until(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);
    String title = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.videoTitle)).getText().toString();
    // The order of the two results is not fixed, so either sample title is accepted for row 0.
    assertTrue(title, title.matches("Sample video (one|three)"));
    // Maps the title found to the id the player's embed URL must contain.
    String id = title.endsWith("one") ? "vid00000001" : "vid00000003";
    assertTrue(play(list.findViewHolderForAdapterPosition(0).itemView).contains("youtube.com/embed/" + id + "?"));
  }

  /** Taps the row and answers the page that the full-screen player it opens loads. */
  private String play(View row) {
    row.performClick();
    Intent next;
    do {
      // Implicit intents have no component; those are skipped until the explicit start of the
      // player.
      next = shadowOf(screen).getNextStartedActivity();
    } while (next.getComponent() == null);
    // Builds the player from the captured intent, which Robolectric records but does not start.
    YoutubePlayerFsActivity player = Robolectric.buildActivity(YoutubePlayerFsActivity.class, next).setup().get();
    return shadowOf(player.webView).getLastLoadDataWithBaseURL().data;
  }

  /** Sets "youtube_web_search_json" to a search page of the stand-in. */
  private void useWebSearch(String page) {
    // Both keys are set again because this call replaces the earlier defaults. search_url has %s
    // for the query, and replace_space turns spaces into +, so "nothing here" becomes
    // q=nothing+here, the page loaded next. The other fields are CSS selectors for the list, the
    // link, the title, the channel, the views and the duration.
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("youtube_api_base_url", server.url() + "youtube/v3/",
        "youtube_web_search_json", "{\"search_url\":\"" + server.url() + "files/pages/" + page + "?q=%s\",\"base_url\":\""
        + server.url() + "\",\"replace_space\":\"+\",\"root\":\"#contents\",\"list\":\".video\",\"url\":\"a\",\"title\":\"h3\","
        + "\"metadata\":\".meta\",\"channel\":\".channel\",\"views\":\".views\",\"duration\":\".time\"}"));
  }

  /**
   * A search the API finds nothing for loads the search page of "youtube_web_search_json" in the
   * web view, whose videos list and play; a missing page shows the empty state.
   */
  @Test
  public void theWebViewSearchListsThePagesVideos() throws Exception {
    // The web view used for web search is the first child of webViewContainer.
    WebView web = (WebView) ((ViewGroup) screen.findViewById(R.id.webViewContainer)).getChildAt(0);
    // Completes the web view's first page-load callbacks so the screen treats it as ready.
    shadowOf(web).performSuccessfulPageLoadClientCallbacks();
    useWebSearch("videos.html");
    search("nothing here");
    // Loads the search page that the query leads to.
    TestSupport.loadPage(web, "videos.html?q=nothing+here");
    RecyclerView list = screen.findViewById(R.id.youtubeResultList);
    // Waits for row 1 to be bound before reading it.
    until(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
    View row = list.findViewHolderForAdapterPosition(1).itemView;
    // The meta line joins the channel and the views with a bullet separator; the duration comes
    // from the .time element.
    assertEquals("Web video two|Sample channel \u2022 56 views|12:40", ((TextView) row.findViewById(R.id.videoTitle)).getText() + "|"
        + ((TextView) row.findViewById(R.id.videoMeta)).getText() + "|" + ((TextView) row.findViewById(R.id.videoDuration)).getText());
    // The row's link resolves to the embed id web00000002.
    assertTrue(play(row).contains("youtube.com/embed/web00000002?"));
    useWebSearch("missing.html");
    search("nothing there");
    // The missing page has no videos, so the screen falls back to the empty-state message.
    TestSupport.loadPage(web, "missing.html?q=nothing+there");
    TextView message = screen.findViewById(R.id.msg_1);
    until(() -> message.getText().toString().equals(app.getString(R.string.search_no_results)));
  }

  @Test
  public void noVideosShowTheEmptyState() throws Exception {
    search("nothing here");
    TextView message = screen.findViewById(R.id.msg_1);
    // The API finds nothing for this query, and with no web search config set the empty state
    // appears.
    until(() -> message.getText().toString().equals(app.getString(R.string.search_no_results)));
    assertEquals(View.VISIBLE, screen.findViewById(R.id.youtubeMessageView).getVisibility());
  }

  @Test
  public void anIntentWithoutThePostBundleOpensTheSearch() {
    // An intent that has no "i_bundle" extra still builds the screen with its toolbar.
    YoutubeSearchActivity bare = Robolectric.buildActivity(YoutubeSearchActivity.class, new Intent().putExtra("q", "x")).setup().get();
    assertTrue(bare.findViewById(R.id.toolbar) != null);
  }
}
