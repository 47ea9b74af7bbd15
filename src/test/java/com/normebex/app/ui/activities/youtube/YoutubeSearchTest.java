package com.normebex.app.ui.activities.youtube;

import static com.normebex.app.ui.activities.modules.ExoPlayersTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
  private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
  private ContentServer server;
  private YoutubeSearchActivity screen;

  @Before
  public void openSearch() throws Exception {
    TestSupport.freshApp(app);
    server = new ContentServer(new File("stubs/data"));
    server.start();
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("youtube_api_base_url", server.url() + "youtube/v3/"));
    screen = Robolectric.buildActivity(YoutubeSearchActivity.class, new Intent().putExtra("i_bundle", new Bundle()))
        .setup().get();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** Types the query into the toolbar's search view and submits it. */
  private void search(String query) {
    Toolbar toolbar = screen.findViewById(R.id.toolbar);
    ((SearchView) toolbar.getMenu().findItem(R.id.action_search_view).getActionView()).setQuery(query, true);
  }

  @Test
  public void foundVideosAreListedAndOpenFullScreen() throws Exception {
    search("sample video");
    RecyclerView list = screen.findViewById(R.id.youtubeResultList);
    until(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);
    String title = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.videoTitle)).getText().toString();
    assertTrue(title, title.matches("Sample video (one|three)"));
    list.findViewHolderForAdapterPosition(0).itemView.performClick();
    Intent next;
    do {
      next = shadowOf(screen).getNextStartedActivity();
    } while (next.getComponent() == null);
    YoutubePlayerFsActivity player = Robolectric.buildActivity(YoutubePlayerFsActivity.class, next).setup().get();
    String id = title.endsWith("one") ? "vid00000001" : "vid00000003";
    assertTrue(shadowOf(player.webView).getLastLoadDataWithBaseURL().data.contains("youtube.com/embed/" + id + "?"));
  }

  @Test
  public void noVideosShowTheEmptyState() throws Exception {
    search("nothing here");
    TextView message = screen.findViewById(R.id.msg_1);
    until(() -> message.getText().toString().equals(app.getString(R.string.search_no_results)));
    assertEquals(View.VISIBLE, screen.findViewById(R.id.youtubeMessageView).getVisibility());
  }
}
