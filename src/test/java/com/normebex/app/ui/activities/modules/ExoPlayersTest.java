/*
 * Robolectric tests that open each module's ExoPlayer activity with an intent bundle shaped like a
 * list item, then check what reaches screen.player: the stream URI, the title, the server chosen
 * from the server popup and its subtitles. The static helpers post, open, tapFirstRelated and
 * until are also used by other test classes. until keeps running the main looper so that results
 * handed back from background threads are delivered. Other tests check the saved and recent tables
 * through SQL counts. The related-post tests start a ContentServer and set its URL as Remote
 * Config defaults before any screen opens.
 */
package com.normebex.app.ui.activities.modules;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import app.base.AppContext;
import app.premium.dialog.PremiumBottomSheet;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.exoplayer2.MediaItem;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.TestSupport;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.ui.activities.modules.mav.MavPlayerExoActivity;
import com.normebex.app.ui.activities.modules.mic.MicPlayerExoActivity;
import com.normebex.app.ui.activities.modules.mub.MubPlayerExoActivity;
import com.normebex.app.ui.activities.modules.muv.MuvPlayerExoActivity;
import contentstub.ContentServer;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/** The ExoPlayer screens of the modules: what they hand to the player, the save toggle, related posts. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayersTest {
  /**
   * The Robolectric application, cast to MyApplication; the tests reach the database through its
   * repository.
   */
  private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

  @Before
  public void freshApp() throws Exception {
    // Runs before every test so each one starts from TestSupport.freshApp's state; the exact row
    // counts and preference flags asserted below depend on that.
    TestSupport.freshApp(app);
  }

  /** A video post bundle as the module lists build it; servers is the JSON array of its stream data. */
  public static Bundle post(String module, String id, String title, String servers) {
    // Builds the extras a screen reads from "i_bundle"; every post is marked as a video.
    Bundle b = new Bundle();
    b.putString("post_id", id);
    b.putString("m_module", module);
    b.putString("title", title);
    b.putString("format", "video");
    b.putString("b_url", "https://blog.test/" + id);
    // servers is spliced in raw and must already be JSON array text; "[]" gives
    // {"format":"video","servers":[]}. A null servers leaves stream_data out entirely, which is
    // the case missingStreamDataShowsTheRetryState relies on.
    if (servers != null) b.putString("stream_data", "{\"format\":\"video\",\"servers\":" + servers + "}");
    return b;
  }

  public static <T extends android.app.Activity> T open(Class<T> screen, Bundle post) {
    // setup() runs create, start and resume, so the returned screen has already read the bundle
    // and prepared its player.
    return Robolectric.buildActivity(screen, new Intent().putExtra("i_bundle", post)).setup().get();
  }

  /** Opens screen on post b1 of module (label Movies, servers as given) and taps the first of its related posts. */
  public static <T extends android.app.Activity> T tapFirstRelated(Class<T> screenClass, String module, String servers) throws InterruptedException {
    // The opening post is b1, "Story 1"; callers check afterwards that the title playing is no
    // longer Story 1.
    Bundle first = post(module, "b1", "Story 1", servers);
    // "Movies" is the same label the related tests pass to TestSupport.seventeenPosts, so the
    // related list has posts sharing the category.
    first.putString("b_categories", "Movies");
    T screen = open(screenClass, first);
    RecyclerView list = screen.findViewById(R.id.related_list);
    // The related list fills asynchronously, and findViewHolderForAdapterPosition returns null
    // until row 0 is bound, so the click has to wait for it.
    until(() -> list.findViewHolderForAdapterPosition(0) != null);
    list.findViewHolderForAdapterPosition(0).itemView.performClick();
    // Idles so the work posted by the click runs before the caller inspects the player or the
    // started intents.
    shadowOf(getMainLooper()).idle();
    return screen;
  }

  /** Idles the main looper until the condition holds (the app's background threads run meanwhile). */
  public static void until(BooleanSupplier condition) throws InterruptedException {
    // At most 500 rounds of idling plus a 20 ms sleep, about ten seconds of sleeping, before
    // failing. The condition is checked after idling so that callbacks posted by background
    // threads are seen.
    for (int i = 0; i < 500; i++) {
      shadowOf(getMainLooper()).idle();
      if (condition.getAsBoolean()) return;
      Thread.sleep(20);
    }
    throw new AssertionError("condition not met");
  }

  private static String played(AppContext screen) {
    MediaItem item = screen.player.getCurrentMediaItem();
    return item.localConfiguration.uri + " " + item.mediaMetadata.title;
  }

  @Test
  public void eachModulesVideoPostPlaysItsStream() throws Exception {
    // screens and modules are parallel arrays; index 0 is the generic post screen with an empty
    // module string.
    Class<?>[] screens = {PostPlayerExoActivity.class, MavPlayerExoActivity.class, MicPlayerExoActivity.class,
        MubPlayerExoActivity.class, MuvPlayerExoActivity.class};
    String[] modules = {"", "MAV", "MIC", "MUB", "MUV"};
    for (int i = 0; i < screens.length; i++) {
      // Post p<i> has a single EXO server at v<i>.m3u8, so the expected URI and title can be
      // rebuilt from i.
      AppContext screen = (AppContext) open(screens[i].asSubclass(AppContext.class), post(modules[i], "p" + i, "Story " + i,
          "[{\"player\":\"EXO\",\"url\":\"https://video.test/v" + i + ".m3u8\"}]"));
      assertEquals("https://video.test/v" + i + ".m3u8 Story " + i, played(screen));
      // The action bar shows the bundle's title.
      assertEquals("Story " + i, screen.getSupportActionBar().getTitle());
    }
    AppDatabase database = (AppDatabase) app.getRepository().database;
    // One query adds four counts; the sum reaches 4 only once each module's recent table holds its
    // own post. PostPlayerExoActivity's p0 is not counted. until is needed because the rows are
    // written off the main thread.
    until(() -> rows(database, "SELECT (SELECT COUNT(*) FROM mav_recent WHERE id = 'p1') + (SELECT COUNT(*) FROM mic_recent"
        + " WHERE id = 'p2') + (SELECT COUNT(*) FROM mub_recent WHERE id = 'p3') + (SELECT COUNT(*) FROM muv_recent WHERE id = 'p4')") == 4);
  }

  private static int rows(AppDatabase database, String sql) {
    // Turns the checked exception from TestSupport.count into an AssertionError so the call can
    // sit inside a BooleanSupplier lambda.
    try {
      return TestSupport.count(database, sql);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void switchingServersPlaysTheOther() {
    // Two servers are listed out of position order: B (position 2, with an English subtitle) comes
    // first and A (position 1) second.
    AppContext screen = open(MicPlayerExoActivity.class, post("MIC", "p1", "Two", "[{\"title\":\"B\",\"position\":2,"
        + "\"url\":\"https://video.test/b.mpd\",\"subtitles\":[{\"url\":\"https://video.test/b.srt\",\"code\":\"en\"}]},{\"title\":\"A\",\"position\":1,\"url\":\"https://video.test/a.m3u8\"}]"));
    // A plays first although it is listed second, so the initial choice follows position and not
    // array order.
    assertEquals("https://video.test/a.m3u8 Two", played(screen));
    screen.findViewById(R.id.serverButton).performClick();
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    // Calls the popup's listener directly with item 1, the entry that plays B.
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
    assertEquals("https://video.test/b.mpd Two", played(screen));
    // B's subtitle entry becomes the item's first subtitle configuration, with "code" used as its
    // language.
    MediaItem.SubtitleConfiguration subtitle = screen.player.getCurrentMediaItem().localConfiguration.subtitleConfigurations.get(0);
    assertEquals("https://video.test/b.srt en", subtitle.uri + " " + subtitle.language);
  }

  @Test
  public void saveThenUnsaveChangesTheSavedTable() throws Exception {
    AppDatabase database = (AppDatabase) app.getRepository().database;
    Class<?>[] screens = {MavPlayerExoActivity.class, MicPlayerExoActivity.class, MubPlayerExoActivity.class, MuvPlayerExoActivity.class};
    for (Class<?> screenClass : screens) {
      // The module comes from the class name: MavPlayerExoActivity gives "mav", which names both
      // the mav_saved table and the has_saved_mav preference.
      String module = screenClass.getSimpleName().substring(0, 3).toLowerCase();
      AppContext screen = (AppContext) open(screenClass.asSubclass(AppContext.class), post(module.toUpperCase(), "s1", "Kept", "[]"));
      // In these screens the save toggle is the view with id playButton.
      View save = screen.findViewById(R.id.playButton);
      // The first click saves (one row, flag true) and the second unsaves (no row, flag false).
      for (int saved : new int[] {1, 0}) {
        save.performClick();
        // The toggle finishes asynchronously, so the test waits for screen.saved to flip before
        // counting rows.
        until(() -> screen.saved == (saved == 1));
        assertEquals(module, saved, TestSupport.count(database, "SELECT COUNT(*) FROM " + module + "_saved WHERE id = 's1'"));
        assertEquals(saved == 1, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("has_saved_" + module, false));
      }
    }
  }

  @Test
  public void aRelatedPostOpensInPlace() throws Exception {
    // The server serves seventeen MAV posts labelled Movies from the files
    // TestSupport.seventeenPosts writes.
    ContentServer server = new ContentServer(TestSupport.seventeenPosts("MAV", "Movies"));
    server.start();
    try {
      String blog = "{\"url\":\"https://blog.test\",\"google_blog_id\":\"blog\"}";
      // MAV, MIC and MUB share one blog config and MUV gets a different one, so a screen that
      // picked MUV's config would find no related posts.
      FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("blogger_api_base_url", server.url() + "blogger/",
          "module_mav_json", blog, "module_mic_json", blog, "module_mub_json", blog,
          "module_muv_json", "{\"url\":\"https://muv.test\",\"google_blog_id\":\"muv\"}"));
      // Fetches so the defaults are active before any screen reads them.
      TestSupport.fetchRemoteConfig(app);
      // Mav's list, Mic's (RelatedMicFragment) and Mub's (PostRelatedWorker for the module of that base URL, not Muv's)
      for (Class<?> screenClass : new Class<?>[] {MavPlayerExoActivity.class, MicPlayerExoActivity.class, MubPlayerExoActivity.class}) {
        AppContext screen = tapFirstRelated(screenClass.asSubclass(AppContext.class), screenClass.getSimpleName().substring(0, 3).toUpperCase(),
            "[{\"url\":\"https://video.test/v1\"}]");
        String id = played(screen).replaceAll(".*Story ", "");
        // The id must be 2 to 17, that is, some post other than the b1 that was opened.
        assertTrue(id, id.matches("[2-9]|1[0-7]"));
        // The same activity now plays that post's URL and shows its title, so the related post
        // opened in place.
        assertEquals("https://video.test/v" + id + " Story " + id, played(screen));
        assertEquals("Story " + id, screen.getSupportActionBar().getTitle());
      }
    } finally {
      server.stop();
    }
  }

  @Test
  public void aRewardPlaysAPremiumRelatedPostInPlace() throws Exception {
    File data = TestSupport.seventeenPosts("MUB", "Movies");
    Path blog = data.toPath().resolve("blogger/blog.json");
    // Rewrites the blog file so that every escaped "servers key is preceded by a badges array
    // containing premium, which marks every served post as premium. The backslash-quotes are there
    // because the post JSON sits inside a string of the file.
    Files.writeString(blog, Files.readString(blog).replace("\\\"servers", "\\\"badges\\\":[\\\"premium\\\"],\\\"servers"));
    ContentServer server = new ContentServer(data);
    server.start();
    try {
      FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("blogger_api_base_url", server.url() + "blogger/",
          "module_mub_json", "{\"url\":\"https://blog.test\",\"google_blog_id\":\"blog\"}"));
      // Because the related post is premium, the tap shows the premium sheet instead of playing.
      AppContext screen = tapFirstRelated(MubPlayerExoActivity.class, "MUB", "[{\"url\":\"https://video.test/v1\"}]");
      // The sheet of the list under the detail; only the SDK's reward callback, called here, unlocks
      PremiumBottomSheet sheet = (PremiumBottomSheet) FragmentManager.findFragment(screen.findViewById(R.id.related_list))
          .getParentFragmentManager().findFragmentByTag("premium_sheet");
      ((OnUserEarnedRewardListener) shadowOf((View) sheet.requireView().findViewById(R.id.btnReward)).getOnClickListener()).onUserEarnedReward(null);
      // Idles so the playback posted by the reward callback runs.
      shadowOf(getMainLooper()).idle();
      // The player has moved off Story 1 to the premium related post.
      assertFalse(played(screen), played(screen).endsWith(" Story 1"));
    } finally {
      server.stop();
    }
  }

  @Test
  public void missingStreamDataShowsTheRetryState() {
    // With null servers the bundle carries no stream_data at all.
    AppContext screen = open(MavPlayerExoActivity.class, post("MAV", "m1", "None", null));
    // The error view and the retry button are both visible.
    assertEquals(View.VISIBLE, screen.findViewById(R.id.player_error).getVisibility());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.retry_btn).getVisibility());
    screen.findViewById(R.id.retry_btn).performClick();
    // Retrying without data still sets no media item and leaves contentLoaded false.
    assertNull(screen.player.getCurrentMediaItem());
    assertFalse(screen.contentLoaded);
  }
}
