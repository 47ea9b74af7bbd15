/*
 * Robolectric tests of the feed screens: the home tabs of MyMainActivity, the entry pager, the
 * single entry screen, search, the in-app web view and feed refresh work. setUp starts a
 * ContentServer over stubs/data and points feeds_base_url at it. remote collects values in one map
 * and sets the whole map as Remote Config defaults on every call, so later calls keep earlier
 * keys. Every screen goes through start, which records its controller so tearDown can close them
 * all. UI assertions poll with await and read text by walking the view tree with texts, row and
 * content.
 */
package com.normebex.app.ui.feed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import app.feed.ui.EntryDetailFragment;
import app.feed.ui.EntryListFragment;
import app.feed.ui.EntrySearchFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.TestSupport;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.service.feed.FeedSyncWorker;
import com.normebex.app.ui.activities.MyMainActivity;
import com.normebex.app.ui.activities.MyWebViewActivity;
import com.normebex.app.ui.activities.feed.EntryDetailActivity;
import com.normebex.app.ui.activities.feed.EntryDetailsActivity;
import com.normebex.app.ui.activities.feed.EntrySearchActivity;
import contentstub.ContentServer;
import dialogs.InfoDialog;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The feed screens against the content stand-in's feed files, from the two feed rows the app starts with. */
@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {
  private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
  private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
  /**
   * Every remote key set in this test so far; it is passed whole to setDefaultsAsync each time.
   */
  private final Map<String, Object> remote = new HashMap<>();
  /**
   * Controllers of every screen started through start, in start order.
   */
  private final List<ActivityController<?>> screens = new ArrayList<>();
  private ContentServer server;

  @Before
  public void setUp() throws Exception {
    TestSupport.freshApp(app);
    server = new ContentServer(new File("stubs/data"));
    server.start();
    remote("feeds_base_url", server.url() + "files");
  }

  @After
  public void tearDown() {
    // Closes in reverse start order, so screens opened from others close first, then stops the
    // server.
    for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).close();
    server.stop();
    // Defaults live in a shared instance, so they are cleared before the next test.
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of());
  }

  @Test
  public void homeShowsATabPerFeedWithItsEntries() {
    MyMainActivity main = main();
    TabLayout tabs = main.findViewById(R.id.tabs);
    // Waiting on the first tab's text makes sure the tab entries loaded before the tab titles are
    // checked.
    await(() -> texts(main).contains("Sample news item 3"));
    assertEquals("News", tabs.getTabAt(0).getText());
    assertEquals("Stories", tabs.getTabAt(1).getText());
    tabs.getTabAt(1).select();
    await(() -> texts(main).contains("Sample atom entry 3"));
    assertEquals("Articles", tabs.getTabAt(2).getText()); // a list page's
    tabs.getTabAt(2).select();
    await(() -> texts(main).contains("Sample article 3"));
  }

  /** The ad stand-ins never fill: the main screen's and the detail's interstitials fail to load. */
  @Test
  public void tapOpensTheEntryAlthoughItsInterstitialsFailToLoad() {
    // Requests admob interstitials on the main screen and the entry detail, plus one on back
    // press.
    remote("default_interstitial_ads_main_activity", "admob", "default_interstitial_ads_entry_detail", "admob",
        "is_show_interstitial_on_back_pressed", true);
    MyMainActivity main = main();
    await(() -> texts(main).contains("Sample news item 2"));
    // Clears the failure marker after the main screen's interstitial has had its chance, so the
    // check at the end can only pass through the detail's own failed load.
    prefs.edit().remove("on_interstitial_ad_failed").commit();
    EntryDetailsActivity detail = open(main, "Sample news item 2", EntryDetailsActivity.class);
    await(() -> content(detail).contains("Second sample news item."));
    assertNotNull(prefs.getString("on_interstitial_ad_failed", null));
    // A back press first leaves a full-screen video of the entry.
    for (Fragment page : detail.getSupportFragmentManager().findFragmentByTag("viewpager").getChildFragmentManager().getFragments())
      shadowOf(((EntryDetailFragment) page).webView).getWebChromeClient().onShowCustomView(new View(detail), () -> { });
    detail.onBackPressed();
    assertFalse(detail.isFinishing());
    detail.onBackPressed();
    assertTrue(detail.isFinishing());
  }

  @Test
  public void pagerGoesToTheNextEntry() throws Exception {
    EntryDetailsActivity detail = detail("Sample news item 2");
    ViewPager2 pager = detail.findViewById(R.id.viewPager2);
    // Moving forward from item 2 shows item 1, so the pager runs from newer entries to older ones.
    pager.setCurrentItem(pager.getCurrentItem() + 1);
    await(() -> content(detail).contains("First sample news item."));
    // The menu's Share goes through the share buttons, which share the page shown.
    assertTrue(shadowOf(detail).clickMenuItem(R.id.menu_share));
    shadowOf(getMainLooper()).idle();
    // Share opens the info_dialog sheet, whose title argument is that of the page shown, not the
    // page first opened.
    InfoDialog share = (InfoDialog) detail.getSupportFragmentManager().findFragmentByTag("info_dialog");
    assertEquals("Sample news item 1", share.requireArguments().getString("title"));
  }

  /** A refresh asked while the feed's refresh runs joins it: two runs stored the entries twice. */
  @Test
  public void refreshWhileOneRunsStartsNoSecondRun() throws Exception {
    // A port that accepts connections but never answers, so the refresh work keeps running.
    try (ServerSocket silent = new ServerSocket(0)) {
      remote("feeds_base_url", "http://127.0.0.1:" + silent.getLocalPort());
      EntryListFragment list = list(main());
      // The unique work name is the prefix followed by the list's feed_id.
      String name = "tag_feed_refresh_work" + list.requireArguments().getInt("feed_id");
      WorkManager work = WorkManager.getInstance(app);
      UUID running = work.getWorkInfosForUniqueWork(name).get().get(0).getId();
      list.onRefresh();
      // The same id after onRefresh means no second run replaced or joined the first.
      assertEquals(running, work.getWorkInfosForUniqueWork(name).get().get(0).getId());
    }
  }

  @Test
  public void entryWithoutTextOpensItsPageInTheAppsWebView() {
    // Turns on the app's own web view for links.
    remote("is_use_custom_webview", true);
    EntryListFragment list = list(main());
    Bundle entry = new Bundle();
    // An entry with only a URL and is_open_in_browser set, with no text.
    entry.putString("b_url", server.url() + "files/feeds/news.rss");
    entry.putBoolean("is_open_in_browser", true);
    list.openEntry(entry);
    // Starts the web screen from the intent that openEntry recorded.
    MyWebViewActivity web = start(MyWebViewActivity.class, shadowOf(list.requireActivity()).getNextStartedActivity());
    assertEquals(entry.getString("b_url"), shadowOf(web.webView).getLastLoadedUrl());
  }

  @Test
  public void bookmarkedEntryIsListedUnderBookmarks() throws Exception {
    EntryDetailsActivity detail = detail("Sample news item 2");
    await(() -> content(detail).contains("Second sample news item."));
    // Bookmarks the entry being shown before the home screen is opened.
    assertTrue(shadowOf(detail).clickMenuItem(R.id.action_bookmark_entry));
    MyMainActivity main = main();
    ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navigation_bookmarks, 0);
    await(() -> texts(main).contains("Sample news item 2"));
    // Only the bookmarked entry is listed under bookmarks.
    assertFalse(texts(main).contains("Sample news item 1"));
    EntryDetailActivity single = open(main, "Sample news item 2", EntryDetailActivity.class);
    await(() -> content(single).contains("Second sample news item."));
  }

  @Test
  public void searchFromTheHomeListsTheMatchingEntriesAndRefusesOneLetter() {
    remote("is_show_feed_search_button", true);
    MyMainActivity main = main();
    // The search item becomes visible only after the remote flag is applied.
    await(() -> shadowOf(main).getOptionsMenu().findItem(R.id.action_search).isVisible());
    assertTrue(shadowOf(main).clickMenuItem(R.id.action_search));
    Intent next = shadowOf(main).getNextStartedActivity();
    EntrySearchActivity search = start(EntrySearchActivity.class, next);
    SearchView box = search.findViewById(R.id.entry_search_view);
    // A one-letter query is refused with the too-short toast.
    box.setQuery("x", true);
    assertEquals(search.getString(R.string.search_query_too_short), ShadowToast.getTextOfLatestToast());
    box.setQuery("Second", true);
    EntrySearchFragment results = (EntrySearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    // Waits for the search to finish with two hits for "Second", in either order: news item 2 and
    // atom entry 2.
    await(() -> !results.isSearchPending && texts(search).matches(".*Sample (news item|atom entry) 2.*Sample (news item|atom entry) 2.*"));
    assertFalse(texts(search).contains("Sample news item 1"));
    EntryDetailActivity hit = open(search, "Sample atom entry 2", EntryDetailActivity.class);
    await(() -> content(hit).contains("Second sample atom entry."));
  }

  // ---- error paths ----

  @Test
  public void feedWhoseAddressFailsShowsTheErrorViewAndRetryLoadsIt() {
    // The server has no "gone" path, so the feed fails to load.
    remote("feeds_base_url", server.url() + "gone");
    MyMainActivity main = main();
    await(() -> main.findViewById(R.id.error_view) != null && main.findViewById(R.id.error_view).isShown());
    // Restores the working URL so that the retry can succeed.
    remote("feeds_base_url", server.url() + "files");
    main.findViewById(R.id.retry_button).performClick();
    await(() -> texts(main).contains("Sample news item 3"));
  }

  @Test
  public void searchWithoutResultShowsTheEmptyView() {
    // The search screen opens without any intent.
    EntrySearchActivity search = start(EntrySearchActivity.class, null);
    ((SearchView) search.findViewById(R.id.entry_search_view)).setQuery("nowhere", true);
    await(() -> search.findViewById(R.id.search_empty) != null && search.findViewById(R.id.search_empty).isShown());
  }

  // ---- helpers ----

  /** Adds remote values (key, value, ...) to the defaults. */
  private void remote(Object... pairs) {
    // pairs alternates String keys and values; an odd count throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < pairs.length; i += 2) remote.put((String) pairs[i], pairs[i + 1]);
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
  }

  private MyMainActivity main() {
    return start(MyMainActivity.class, null);
  }

  /** Starts the screen; tearDown closes it. */
  private <T extends Activity> T start(Class<T> screen, Intent intent) {
    // setup brings the screen to resumed; recording the controller lets tearDown close it.
    ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
    screens.add(controller);
    return controller.get();
  }

  /** The entry list of the home's first tab, once shown. */
  private static EntryListFragment list(MyMainActivity main) {
    await(() -> main.findViewById(R.id.swipe_refresh_layout) != null);
    // Returns the fragment that owns the swipe-refresh layout.
    return FragmentManager.findFragment(main.findViewById(R.id.swipe_refresh_layout));
  }

  /** The pager opened on the entry of the first feed, as its list opens it. */
  private EntryDetailsActivity detail(String title) throws Exception {
    // Runs the feed sync for feed 1 first so the entries exist before the pager opens.
    TestSupport.run(app, new OneTimeWorkRequest.Builder(FeedSyncWorker.class)
        .setInputData(new Data.Builder().putInt("feed_id", 1).build()).build());
    AppDatabase db = (AppDatabase) app.getRepository().database;
    Bundle entry = new Bundle();
    entry.putInt("feed_id", 1);
    // The query selects the entry's id, which TestSupport.count reads as an int.
    entry.putInt("entry_id", TestSupport.count(db, "SELECT id FROM feed_entries WHERE title = ?", title));
    return start(EntryDetailsActivity.class, new Intent(app, EntryDetailsActivity.class).putExtra("i_bundle", entry));
  }

  /** Taps the list row that shows the title and starts the screen it opens. */
  private <T extends Activity> T open(Activity from, String title, Class<T> screen) {
    row(from.getWindow().getDecorView(), title).performClick();
    Intent next = shadowOf(from).getNextStartedActivity();
    // Fails early if the row opened a screen other than the one expected.
    assertEquals(screen.getName(), next.getComponent().getClassName());
    return start(screen, next);
  }

  /** The HTML that the entry page on screen shows. */
  private static String content(FragmentActivity screen) {
    return content(screen.getSupportFragmentManager());
  }

  private static String content(FragmentManager fragments) {
    for (Fragment page : fragments.getFragments()) {
      // A page counts only if it is a resumed EntryDetailFragment with an entry, so pages that
      // exist but are not on screen are skipped. Other fragments are searched through their child
      // managers, and the first non-empty HTML wins, or "" if there is none.
      String html = page instanceof EntryDetailFragment && page.isResumed() && ((EntryDetailFragment) page).entry != null
          ? shadowOf(((EntryDetailFragment) page).webView).getLastLoadDataWithBaseURL().data
          : content(page.getChildFragmentManager());
      if (!html.isEmpty()) return html;
    }
    return "";
  }

  private static void await(BooleanSupplier condition) {
    // Idles the main looper and sleeps 20 ms per round, until the condition holds or a 15-second
    // deadline passes.
    for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; ) {
      shadowOf(getMainLooper()).idle();
      if (condition.getAsBoolean()) return;
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    throw new AssertionError("timed out");
  }

  private static String texts(Activity activity) {
    return texts(activity.getWindow().getDecorView());
  }

  private static String texts(View view) {
    StringBuilder out = new StringBuilder();
    // Only TextViews that are shown are collected, each prefixed with '|', in depth-first order,
    // for example "|News|Sample news item 3".
    if (view instanceof TextView && view.isShown()) out.append('|').append(((TextView) view).getText());
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      out.append(texts(((ViewGroup) view).getChildAt(i)));
    }
    return out.toString();
  }

  /** The innermost list row (a RecyclerView child) that shows the text. */
  private static View row(View view, String text) {
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View child = ((ViewGroup) view).getChildAt(i);
      // The recursion into children runs before a child is matched, so the deepest RecyclerView
      // row containing the text is returned.
      View found = row(child, text);
      if (found != null) return found;
      if (view instanceof androidx.recyclerview.widget.RecyclerView && texts(child).contains(text)) return child;
    }
    return null;
  }
}
