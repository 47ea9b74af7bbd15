/*
 * Drives the Mav and Muv screens end to end under Robolectric against a local ContentServer that
 * serves JSON files from a temporary directory. Before each test, serve() edits the two blog files
 * so the posts cover every player case, starts the server and points remote config at it through
 * useBlogs; stop() cancels queued work and shuts the server down. Tests open screens from the
 * drawer or by building an activity directly. They then poll with await, which idles the main
 * looper until a view or value appears, and locate views with find, shown, list and texts. tap
 * returns the intent a row click started and start launches it, so one flow can cross several
 * screens.
 */
package com.normebex.app.ui.modules;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.lifecycle.LiveData;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.TestSupport;
import com.normebex.app.db.AppDatabase;
import app.auth.RemoteConfig;
import com.normebex.app.ui.activities.MyMainActivity;
import com.normebex.app.ui.activities.modules.PostDetailActivity;
import com.normebex.app.ui.activities.modules.mav.MavPlayerExoActivity;
import com.normebex.app.ui.activities.modules.mav.MavPlayerWebActivity;
import com.normebex.app.ui.activities.modules.mav.MavPostListSearchActivity;
import com.normebex.app.ui.activities.modules.muv.MuvPlayerExoActivity;
import com.normebex.app.ui.activities.modules.muv.MuvPostListSearchActivity;
import contentstub.ContentServer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import modules.SubModule;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The Mav and Muv screens against the content stand-in: blogs "blog" (Mav) and "muv" (Muv), each
 * with Story 1-17 in label Movies (17 an audio post on the web player, 16 with no format (an article), 14 premium,
 * the rest videos on the in-app player) and "Other" in label Series.
 */
@RunWith(RobolectricTestRunner.class)
public class MavMuvScreensTest {
  /**
   * The Robolectric application, shared by every screen the tests build and used for preferences,
   * strings and WorkManager.
   */
  private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
  private ContentServer server;
  /**
   * Root of the served files; tests rewrite files under it while the server runs, and the server
   * picks up the changes on later requests.
   */
  private File data;

  /**
   * Order matters here: the files are edited before the server starts, and useBlogs needs
   * server.url(), so it runs last.
   */
  @Before
  public void serve() throws Exception {
    TestSupport.freshApp(app);
    data = TestSupport.seventeenPosts("MAV", "Movies");
    // Both blogs come from seventeenPosts, with one directory kept as the served root; the Muv
    // copy only contributes its blog.json, renamed to muv.json.
    Files.copy(new File(TestSupport.seventeenPosts("MUV", "Movies"), "blogger/blog.json").toPath(),
        new File(data, "blogger/muv.json").toPath());
    for (String name : new String[] {"blog", "muv"}) {
      File blog = new File(data, "blogger/" + name + ".json");
      String posts = new String(Files.readAllBytes(blog.toPath()));
      // Each file is one JSON array ending in "]". This cuts that bracket, copies the last element
      // (from its leading ",{"), turns it into post b18 "Other" in label Series and closes the
      // array again. It assumes the last element is Story 17 and that elements are joined by ",{".
      posts = posts.substring(0, posts.length() - 1) + posts.substring(posts.lastIndexOf(",{"), posts.length() - 1)
          .replace("b17", "b18").replace("Story 17", "Other").replace("Movies", "Series") + "]";
      // The stream data sits as an escaped JSON string inside each post, so the patterns carry
      // backslash-quotes. Post 17 becomes audio on the WEB player, post 16 loses its format field
      // and post 14 is marked premium. A pattern that does not match exactly leaves the file
      // unchanged without any error.
      Files.write(blog.toPath(), posts.replace(stream(17, "video", "EXO"), stream(17, "audio", "WEB"))
          .replace(stream(16, "video", "EXO"), stream(16, "video", "EXO").replace("\\\"format\\\":\\\"video\\\",", ""))
          .replace(stream(14, "video", "EXO"), "\\\"is_premium\\\":true," + stream(14, "video", "EXO")).getBytes());
    }
    server = new ContentServer(data);
    server.start();
    useBlogs("blog", "muv", "");
  }

  @After
  public void stop() throws Exception {
    // Blocks until the cancellation completes, so work queued by one test is not left running
    // while the server stops or while the next test sets up.
    WorkManager.getInstance(app).cancelAllWork().getResult().get();
    server.stop();
  }

  /** The stream data of post i in the stand-in's content, with the format and player given. */
  private static String stream(int i, String format, String player) {
    return "\\\"format\\\":\\\"" + format + "\\\",\\\"servers\\\":[{\\\"player\\\":\\\"" + player
        + "\\\",\\\"url\\\":\\\"https://video.test/v" + i + "\\\"";
  }

  /** Points Mav and Muv at the blogs, each with the categories Movies (a list), TV Shows and the extra ones, and sets the further remote values. */
  private void useBlogs(String mav, String muv, String extra, String... remote) {
    // The string closes the module JSON itself with "]}", so extra goes inside the categories
    // array and must start with a comma (or be empty).
    String categories = ",\"categories\":[{\"id\":\"Movies\",\"title\":\"Movies\",\"layout_type\":\"LINEAR\"},"
        + "{\"id\":\"Series\",\"title\":\"TV Shows\"}" + extra + "]}";
    // Map.of is copied into a HashMap so the remote pairs below can add keys or override these
    // three.
    Map<String, Object> values = new HashMap<>(Map.of("blogger_api_base_url", server.url() + "blogger/",
        "module_mav_json", "{\"url\":\"https://blog.test\",\"google_blog_id\":\"" + mav + "\"" + categories,
        "module_muv_json", "{\"url\":\"https://blog.test\",\"google_blog_id\":\"" + muv + "\"" + categories));
    // remote is read as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
    // the last key.
    for (int i = 0; i < remote.length; i += 2) {
      values.put(remote[i], remote[i + 1]);
    }
    // Defaults are set asynchronously and the task is not awaited; screens built after this read
    // them.
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
  }

  /** Idles the main looper until the supplier gives a non-null, non-false value. */
  private static <T> T await(Supplier<T> value) throws Exception {
    // Polls every 20 ms for at most 20 seconds of wall-clock time, idling the looper first so
    // posted callbacks, LiveData updates and adapter changes run before each check.
    for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
      shadowOf(getMainLooper()).idle();
      T result = value.get();
      // Boolean.FALSE counts as not ready, so a Supplier<Boolean> waits for true; any other
      // non-null value is returned as is.
      if (result != null && !Boolean.FALSE.equals(result)) {
        return result;
      }
    }
    throw new AssertionError("timed out");
  }

  /** The first view under root that passes the test, else null. */
  private static <T extends View> T find(View root, Predicate<View> test) {
    // Depth-first and pre-order: a match on a parent wins over its children, and the cast to T is
    // unchecked.
    if (test.test(root)) {
      return (T) root;
    }
    // Non-group views end the loop at once, so leaves are only tested at the check above.
    for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
      T found = find(((ViewGroup) root).getChildAt(i), test);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static <T extends View> T shown(View root, int id) {
    // isShown is true only when the view and all its ancestors are visible, so copies in hidden
    // tabs or collapsed bars are skipped.
    return find(root, v -> v.getId() == id && v.isShown());
  }

  private static String texts(View view) {
    StringBuilder out = new StringBuilder();
    if (view instanceof TextView && view.isShown()) {
      // Every visible text is prefixed with "|", so a view holding "Story 15" followed by another
      // text gives "|Story 15|..."; tests wrap titles in pipes to match a whole title and not a
      // prefix such as "Story 1".
      out.append('|').append(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        out.append(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return out.toString();
  }

  /** A shown list of the id once it holds count rows. */
  private static RecyclerView list(Activity activity, int id, int count) throws Exception {
    // The count must match exactly, so a list still loading or showing an older page keeps await
    // polling.
    return await(() -> find(activity.getWindow().getDecorView(), v -> v.getId() == id && v.isShown()
        && ((RecyclerView) v).getAdapter().getItemCount() == count));
  }

  /** Taps the row at position and returns the screen it started. */
  private static Intent tap(Activity activity, RecyclerView list, int position) throws Exception {
    // Scrolling and then idling lays out the row; without it findViewHolderForAdapterPosition
    // returns null for rows off screen.
    list.scrollToPosition(position);
    shadowOf(getMainLooper()).idle();
    list.findViewHolderForAdapterPosition(position).itemView.performClick();
    // Takes the intent off the shadow's queue, so each started screen is returned once; it is null
    // when the click started nothing.
    return shadowOf(activity).getNextStartedActivity();
  }

  /** The screen the intent names, started. */
  private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
    // setup() runs create, start and resume, so the returned screen is already showing.
    return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
  }

  /** The main screen with the drawer item chosen. */
  private static ActivityController<MyMainActivity> fromDrawer(int item) {
    // The listener is called directly with the menu item, with no drawer animation to wait for.
    ActivityController<MyMainActivity> main = Robolectric.buildActivity(MyMainActivity.class).setup();
    NavigationView drawer = main.get().findViewById(R.id.nav_view);
    main.get().onNavigationItemSelected(drawer.getMenu().findItem(item));
    return main;
  }

  /** Also: the module's blog address is stored from its JSON (the old site's cleared), and a pull lists the first page again, a new post on top. */
  @Test
  public void drawerShowsTheCategoryTabsAndTheEndOfAListLoadsTheNextPage() throws Exception {
    for (int item : new int[] {R.id.navigation_mav, R.id.navigation_muv}) {
      String module = item == R.id.navigation_mav ? "mav" : "muv";
      // Seeds an address from another source so the test can check it is cleared once the module
      // loads.
      PreferenceManager.getDefaultSharedPreferences(app).edit().putString("wp_" + module + "_api_base_url", "https://old.test").commit();
      try (ActivityController<MyMainActivity> main = fromDrawer(item)) {
        // 15 rows is the first page of the 17 Movies posts; the Series post belongs to the other
        // tab.
        RecyclerView list = list(main.get(), R.id.mav_list, 15);
        assertEquals("https://blog.test", PreferenceManager.getDefaultSharedPreferences(app).getString("blogger_" + module + "_api_base_url", ""));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("wp_" + module + "_api_base_url", "")); // the old source goes
        TabLayout tabs = main.get().findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(app.getString(R.string.title_muv), tabs.getTabAt(0).getText());
        assertEquals(app.getString(R.string.title_tam), tabs.getTabAt(1).getText());
        // Scrolling toward the end triggers the next page, bringing the Movies list to all 17
        // posts.
        list.smoothScrollToPosition(14);
        list(main.get(), R.id.mav_list, 17);
        File blog = new File(data, "blogger/" + (module.equals("mav") ? "blog" : "muv") + ".json");
        String posts = new String(Files.readAllBytes(blog.toPath()));
        // Takes the file's first post, from after "[" through its closing brace, and gives it id
        // b19 and title "New".
        String first = posts.substring(1, posts.indexOf("},{") + 1).replace("\"b1\"", "\"b19\"").replace("Story 1", "New");
        // The copy gets a later date and goes in front of the array, so after a refresh it is the
        // first row of the first page.
        Files.write(blog.toPath(), ("[" + first.replace("2024-01-01", "2024-02-01") + "," + posts.substring(1)).getBytes());
        ((SwipeRefreshLayout.OnRefreshListener) FragmentManager.findFragment(list)).onRefresh();
        // The refresh shows only the first page again (15 rows), and row 0 is now the added post.
        assertEquals("New", tap(main.get(), list(main.get(), R.id.mav_list, 15), 0).getBundleExtra("i_bundle").getString("title"));
        tabs.getTabAt(1).select();
        // The second tab holds the single Series post, "Other".
        list(main.get(), R.id.mav_list, 1);
        shadowOf(main.get()).clickMenuItem(R.id.action_search);
        assertEquals(item == R.id.navigation_mav ? MavPostListSearchActivity.class.getName() : MuvPostListSearchActivity.class.getName(),
            shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
      }
    }
  }

  @Test
  public void aNewModuleConfigRebuildsTheTabs() throws Exception {
    try (ActivityController<MyMainActivity> main = fromDrawer(R.id.navigation_mav)) {
      // The tab layout may be inflated after setup, so even findViewById is polled.
      TabLayout tabs = await(() -> main.get().findViewById(R.id.tabs));
      await(() -> tabs.getTabCount() == 2);
      // Adds a third category reusing id Movies; re-initialising remote config must rebuild the
      // tabs from the new JSON.
      useBlogs("blog", "muv", ",{\"id\":\"Movies\",\"title\":\"Latest\"}");
      RemoteConfig.initRemoteConfig(app);
      await(() -> tabs.getTabCount() == 3);
      assertEquals(app.getString(R.string.title_latest), tabs.getTabAt(2).getText());
    }
  }

  /** A stored tab of neither type gets no page, so the titles stay with their pages. */
  @Test
  public void aStoredTabOfAnotherTypeIsLeftOut() throws Exception {
    // This module JSON has no categories, so the tabs come from the stored SubModule rows.
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("blogger_api_base_url", server.url() + "blogger/",
        "module_mav_json", "{\"url\":\"https://blog.test\",\"google_blog_id\":\"blog\"}"));
    List<SubModule> rows = new ArrayList<>();
    // Rows get module ids 1 to 3 and titles Movies, Other and TV Shows by position; only the
    // middle row has another type.
    for (String type : new String[] {"sub_module_mav", "sub_module_other", "sub_module_mav"}) {
      SubModule row = new SubModule();
      row.moduleId = rows.size() + 1;
      row.title = new String[] {"Movies", "Other", "TV Shows"}[rows.size()];
      row.id = "Movies";
      row.subModuleType = type;
      rows.add(row);
    }
    // The lambda returns null because TestSupport.off takes a value-returning function.
    TestSupport.off(() -> {
      ((AppDatabase) app.getRepository().database).subModuleDao().insertAll(rows);
      return null;
    });
    try (ActivityController<MyMainActivity> main = fromDrawer(R.id.navigation_mav)) {
      TabLayout tabs = await(() -> main.get().findViewById(R.id.tabs));
      // Three stored rows give two tabs, and tab 1 is the third row's page, not the skipped one.
      await(() -> tabs.getTabCount() == 2);
      assertEquals(app.getString(R.string.title_tam), tabs.getTabAt(1).getText());
    }
  }

  @Test
  public void aTapOpensTheScreenOfThePostsFormat() throws Exception {
    try (ActivityController<MyMainActivity> main = fromDrawer(R.id.navigation_mav)) {
      RecyclerView list = list(main.get(), R.id.mav_list, 15);
      // Rows run newest first: Story 17 (audio), 16 (no format), 15 (video), so each player case
      // has one row.
      assertEquals(MavPlayerWebActivity.class.getName(), tap(main.get(), list, 0).getComponent().getClassName());
      assertEquals(PostDetailActivity.class.getName(), tap(main.get(), list, 1).getComponent().getClassName());
      Intent video = tap(main.get(), list, 2);
      assertEquals(MavPlayerExoActivity.class.getName(), video.getComponent().getClassName());
      assertEquals("Story 15", video.getBundleExtra("i_bundle").getString("title"));
    }
    // Muv plays videos only.
    try (ActivityController<MyMainActivity> main = fromDrawer(R.id.navigation_muv)) {
      RecyclerView list = list(main.get(), R.id.mav_list, 15);
      // Row 1 is skipped here; row 0, the audio post, opens the detail screen in Muv.
      assertEquals(PostDetailActivity.class.getName(), tap(main.get(), list, 0).getComponent().getClassName());
      assertEquals(MuvPlayerExoActivity.class.getName(), tap(main.get(), list, 2).getComponent().getClassName());
    }
  }

  @Test
  public void searchListsTheMatchOrTheEmptyState() throws Exception {
    for (Class<? extends Activity> screen : new Class[] {MavPostListSearchActivity.class, MuvPostListSearchActivity.class}) {
      try (ActivityController<? extends Activity> search = Robolectric.buildActivity(screen).setup()) {
        // The first view with this id is the collapsed search icon; clicking it expands the search
        // view, which is then looked up again.
        View icon = await(() -> shown(search.get().getWindow().getDecorView(), R.id.action_search_view));
        icon.performClick();
        SearchView box = await(() -> shown(search.get().getWindow().getDecorView(), R.id.action_search_view));
        // Passing true submits the query, as pressing search would.
        box.setQuery("Story 12", true);
        RecyclerView list = list(search.get(), R.id.search_list, 1);
        assertTrue(texts(list).contains("Story 12"));
        box.setQuery("nothing", true);
        await(() -> shown(search.get().getWindow().getDecorView(), R.id.empty_view));
      }
    }
  }

  /** The Muv web search config: a page the worker scrapes and one its web view loads, at the stand-in's paths. */
  private void useMuvWebSearch(String scraped, String webView) {
    // Both sources share this prefix; stream_data is itself an escaped JSON string naming the EXO
    // player, and each search_url ends with a q parameter filled from the query.
    String source = "\"base_url\":\"" + server.url() + "\",\"url\":\"a\",\"stream_data\":\"{\\\"servers\\\":[{\\\"player\\\":\\\"EXO\\\"}]}\",\"search_url\":\"" + server.url() + "files/pages/";
    useBlogs("blog", "muv", "", "is_search_muv_web", "true", "muv_web_search_json", "{\"sources\":[{" + source + scraped
        + "?q=%s\",\"root\":\"#results\",\"list\":\"li\",\"title\":\"span\"},{" + source + webView
        + "?q=%s\",\"is_search_with_webview\":true,\"root\":\"#contents\",\"list\":\".video\",\"title\":\"h3\"}]}");
  }

  /**
   * With web search on, a Muv search lists the blog's match, the scraped page's three hits and the
   * two of the page its web view loads, and a web hit opens the player; with both pages missing,
   * a search matching nothing shows the error state.
   */
  @Test
  public void muvWebSearchAddsTheWebHitsAndMissingPagesShowTheError() throws Exception {
    // The pages are copied from a path relative to the working directory into the served root.
    new File(data, "files/pages").mkdirs();
    for (String page : new String[] {"search.html", "videos.html"}) {
      Files.copy(new File("stubs/data/files/pages/" + page).toPath(), new File(data, "files/pages/" + page).toPath());
    }
    useMuvWebSearch("search.html", "videos.html");
    try (ActivityController<MuvPostListSearchActivity> search = Robolectric.buildActivity(MuvPostListSearchActivity.class).setup()) {
      View icon = await(() -> shown(search.get().getWindow().getDecorView(), R.id.action_search_view));
      icon.performClick();
      SearchView box = await(() -> shown(search.get().getWindow().getDecorView(), R.id.action_search_view));
      WebView web = find(search.get().getWindow().getDecorView(), v -> v instanceof WebView);
      // Fires the page-load callbacks for the web view's first load, which Robolectric does not
      // run on its own.
      shadowOf(web).performSuccessfulPageLoadClientCallbacks();
      box.setQuery("Story 12", true);
      // Gives the web view the page its source names, with the query URL-encoded, as the loaded
      // content.
      TestSupport.loadPage(web, "videos.html?q=Story%2012");
      // 6 rows: the blog's Story 12, three scraped hits and two web view hits, with the web view
      // hits last.
      RecyclerView list = list(search.get(), R.id.search_list, 6);
      assertTrue(texts(list).contains("Story 12") && texts(list).contains("Sample result 3"));
      // Row 5 is a web view hit; it opens the player named by the source's stream_data.
      Intent player = tap(search.get(), list, 5);
      assertEquals(MuvPlayerExoActivity.class.getName(), player.getComponent().getClassName());
      assertTrue(player.getBundleExtra("i_bundle").getString("title").startsWith("Web video"));
      // Both sources now point at a page the server does not have, and "nothing" matches no blog
      // post, so every source yields nothing.
      useMuvWebSearch("missing.html", "missing.html");
      box.setQuery("nothing", true);
      TestSupport.loadPage(web, "missing.html");
      View error = await(() -> shown(search.get().getWindow().getDecorView(), R.id.error_view));
      assertEquals(app.getString(R.string.error), ((TextView) ((ViewGroup) error).getChildAt(0)).getText().toString());
    }
    // A new search screen, with no query, does not load the finished web search's page again.
    try (ActivityController<MuvPostListSearchActivity> again = Robolectric.buildActivity(MuvPostListSearchActivity.class).setup()) {
      LiveData<List<WorkInfo>> work = WorkManager.getInstance(app).getWorkInfosByTagLiveData("muv_web_search_refresh_work");
      // A LiveData only fills its value while observed; this observer keeps it active so await can
      // read the work list.
      work.observeForever(infos -> {});
      await(work::getValue);
      // The new screen's web view has loaded no URL at all, not even the finished search's page.
      assertNull(shadowOf((WebView) find(again.get().getWindow().getDecorView(), v -> v instanceof WebView)).getLastLoadedUrl());
    }
  }

  @Test
  public void recentAndSavedListThePostOpenedAndSavedInItsPlayer() throws Exception {
    // Per module: the drawer item, the preference set when a post is saved, and the list id of the
    // recent tab.
    Object[][] modules = {{R.id.navigation_mav, "has_saved_mav", R.id.mav_stag_grid}, {R.id.navigation_muv, "has_saved_muv", R.id.rvMuvList}};
    for (Object[] module : modules) {
      try (ActivityController<MyMainActivity> main = fromDrawer((int) module[0])) {
        // Row 2 is Story 15, a video, so the intent opens the in-app player.
        Intent post = tap(main.get(), list(main.get(), R.id.mav_list, 15), 2);
        String title = "|" + post.getBundleExtra("i_bundle").getString("title") + "|";
        // The main screen goes to the background, as when the player covers it, so restart and
        // resume later reload its tabs.
        main.pause().stop();
        try (ActivityController<? extends Activity> player = start(post)) {
          // Clicking this button saves the post; the preference turning true is the sign that the
          // save finished.
          player.get().findViewById(R.id.playButton).performClick();
          await(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean((String) module[1], false));
        }
        main.restart().resume();
        TabLayout tabs = main.get().findViewById(R.id.tabs);
        // A third tab appears once something has been watched, placed first.
        await(() -> tabs.getTabCount() == 3);
        assertEquals(app.getString(R.string.recent_watched), tabs.getTabAt(0).getText());
        tabs.getTabAt(0).select();
        await(() -> texts(shown(main.get().getWindow().getDecorView(), (int) module[2])).contains(title));
        Toolbar toolbar = main.get().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_favorite).isVisible());
        shadowOf(main.get()).clickMenuItem(R.id.action_favorite);
        try (ActivityController<? extends Activity> saved = start(shadowOf(main.get()).getNextStartedActivity())) {
          await(() -> texts(saved.get().getWindow().getDecorView()).contains(title));
          // Unsaved in its player meanwhile, the post is gone when the list shows again.
          saved.pause().stop();
          try (ActivityController<? extends Activity> player = start(post)) {
            player.get().findViewById(R.id.playButton).performClick();
            // The default of true means a missing key does not pass; only an explicit false ends
            // the wait.
            await(() -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean((String) module[1], true));
          }
          saved.restart().resume();
          // The saved screen reloads on resume, so the unsaved post must drop out of the list.
          await(() -> !texts(saved.get().getWindow().getDecorView()).contains(title));
        }
      }
    }
  }

  @Test
  public void relatedListsThePostsOfTheSameLabelAndPremiumOnesAskForPremium() throws Exception {
    Intent video;
    try (ActivityController<MyMainActivity> main = fromDrawer(R.id.navigation_mav)) {
      // Row 2, Story 15, on Mav's in-app player.
      video = tap(main.get(), list(main.get(), R.id.mav_list, 15), 2);
    }
    try (ActivityController<MavPlayerExoActivity> player = Robolectric.buildActivity(MavPlayerExoActivity.class, video).setup()) {
      // All of label Movies but the post itself: Story 17, 16, 14 (premium), 13, ...
      RecyclerView related = list(player.get(), R.id.related_list, 16);
      // Row 2 is Story 14, the premium post; the tap starts no screen and opens a sheet instead.
      tap(player.get(), related, 2);
      assertNotNull(await(() -> player.get().getSupportFragmentManager().findFragmentByTag("premium_sheet")));
      // The sheet leaves the playing post unchanged.
      assertEquals("Story 15", player.get().contentBundle.getString("title"));
      tap(player.get(), related, 3);
      // A free related post replaces the content in the same player screen, not in a new one.
      assertEquals("Story 13", player.get().contentBundle.getString("title"));
    }
  }

  @Test
  public void aFailingSourceShowsTheErrorState() throws Exception {
    // The id "missing" names a blog file the server lacks, so both modules' first load fails.
    useBlogs("missing", "missing", "");
    for (int item : new int[] {R.id.navigation_mav, R.id.navigation_muv}) {
      try (ActivityController<MyMainActivity> main = fromDrawer(item)) {
        View error = await(() -> shown(main.get().getWindow().getDecorView(), R.id.error_view));
        assertEquals(app.getString(R.string.error), ((TextView) error.findViewById(R.id.error_msg)).getText().toString());
      }
    }
  }
}
