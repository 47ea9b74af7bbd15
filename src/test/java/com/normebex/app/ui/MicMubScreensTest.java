/*
 * Exercises the Mic and Mub screens end to end under Robolectric, with both modules' JSON pointed
 * at the WordPress site of a ContentServer that serves seventeen posts. Tests open module homes
 * through MyMainActivity, start the search, player and saved screens from the intents the app
 * records, and use await to idle the main looper until a list reaches an expected row count. The
 * Mub search's hidden WebView is driven by hand: its page-load callbacks are fired on the shadow,
 * and finishPage answers its evaluated script with HTML. serve restarts the server and reapplies
 * the remote defaults, so each module's pass gets posts tagged with its own name.
 */
package com.normebex.app.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;
import androidx.work.WorkManager;
import app.ads.MicPostListFragment;
import app.ads.PostListFragment;
import app.common.EmptyStateFragment;
import app.tasks.ModuleLoadRunnable;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.TestSupport;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.ui.activities.MyMainActivity;
import com.normebex.app.ui.activities.modules.mic.MicPlayerExoActivity;
import com.normebex.app.ui.activities.modules.mic.MicPlayerYoutubeWebActivity;
import com.normebex.app.ui.activities.modules.mic.MicPostListSearchActivity;
import com.normebex.app.ui.activities.modules.mub.MubPlayerExoActivity;
import com.normebex.app.ui.activities.modules.mub.MubPostListSearchActivity;
import contentstub.ContentServer;
import fragments.MubPostSearchFragment;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Mic and Mub screens against the content stand-in: module homes, lists, search, saved and related posts. */
@RunWith(RobolectricTestRunner.class)
public class MicMubScreensTest {
  private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
  private ContentServer server;
  private AppDatabase database;
  /**
   * The script callback that finishPage answered last, kept so the next call waits for a new
   * callback instead of reusing this one.
   */
  private ValueCallback<String> fed;
  /** The stand-in's page that the Mub search's web view loads: one hit. */
  private static final String WEB_PAGE = "<div class=results><article><h2>Clip three</h2><a href=/watch/3></a></article></div>";

  @Before
  public void freshApp() throws Exception {
    TestSupport.freshApp(app);
    database = (AppDatabase) app.getRepository().database;
    // Mic data by default. Tests that need Mub posts call serve again.
    serve("MIC");
  }

  /** Serves the module's seventeen posts and two web-search pages; both modules' JSON names the WordPress site. */
  private void serve(String module) throws Exception {
    // Stops the earlier server before a second serve, so only one runs at a time.
    if (server != null) {
      server.stop();
    }
    File data = TestSupport.seventeenPosts(module, "Live");
    TestSupport.searchPage(data, "search.html");
    // The page the web-view source loads; it holds WEB_PAGE's single hit.
    Files.write(new File(data, "files/page.html").toPath(), WEB_PAGE.getBytes());
    server = new ContentServer(data);
    server.start();
    Map<String, Object> remote = new HashMap<>();
    remote.put("module_mic_json", "{\"url\":\"" + server.url() + "wp/site/\"}");
    remote.put("module_mub_json", "{\"url\":\"" + server.url() + "wp/site/\"}");
    remote.put("is_search_mub_web", true);
    remote.put("is_reduce_vp_drag_sensitivity", true);
    // Requests to ads.test get an empty answer inside the web view, as the search test checks.
    remote.put("webview_disallow_urls_json", "[\"ads.test\"]");
    // Two scraped sources: the worker fetches the first, and the web view loads the second.
    remote.put("mub_web_search_json", "{\"sources\":[" + page("files/search.html?q=%s", false) + "," + page("files/page.html?q=%s", true) + "]}");
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
    // The JSON applied as the module homes do, for the screens opened without them.
    TestSupport.off(() -> ModuleLoadRunnable.loadTabs(app, 4).addAll(ModuleLoadRunnable.loadTabs(app, 5)));
  }

  @After
  public void stopServer() {
    server.stop();
  }

  private void sql(String... statements) throws Exception {
    TestSupport.off(() -> {
      for (String statement : statements) {
        database.getOpenHelper().getWritableDatabase().execSQL(statement);
      }
      return null;
    });
  }

  /** Idles the main looper until the call answers something other than null or false, and returns that. */
  private static <T> T await(Callable<T> call) throws Exception {
    // Twenty seconds of wall time before the assertion fails with timed out.
    long end = System.currentTimeMillis() + 20_000;
    for (T value = call.call(); ; value = call.call()) {
      // Boolean false counts as not ready, so a condition works as well as a lookup.
      if (value != null && !Boolean.FALSE.equals(value)) {
        return value;
      }
      assertTrue("timed out", System.currentTimeMillis() < end);
      // Between calls the looper is idled and the thread sleeps 20 ms, so background work and
      // posted callbacks can finish.
      shadowOf(getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  /** Starts the screen that an intent names. */
  private static ActivityController<Activity> start(Intent intent) throws Exception {
    // Loads the class named by the intent's component, so the controller builds that very screen
    // with the intent's extras.
    Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
    return Robolectric.buildActivity(screen, intent).setup();
  }

  /** Runs the action and answers the app screen that it started (the permission requests left aside). */
  private static Intent opens(Activity activity, Runnable action) {
    // Drains screens started before the action, so the intent returned belongs to the action.
    while (shadowOf(activity).getNextStartedActivity() != null) {
      // Screens started before the action.
    }
    action.run();
    Intent started;
    do {
      started = shadowOf(activity).getNextStartedActivity();
    } while (started != null && started.getComponent() == null);
    return started;
  }

  /** The hidden web view's next page has loaded with this HTML: the page-finished callback's script answers it. */
  private void finishPage(WebView web, String html) throws Exception {
    // Waits for a callback other than the one answered last time. It is the callback that the
    // page-finished handler's script left on the shadow.
    fed = await(() -> shadowOf(web).getLastEvaluatedJavascriptCallback() != fed ? shadowOf(web).getLastEvaluatedJavascriptCallback() : null);
    // Script results arrive as JSON values, so the HTML is quoted with Gson before it is
    // delivered.
    fed.onReceiveValue(new Gson().toJson(html));
  }

  /** A web view's request for the address. */
  private static WebResourceRequest request(String url) {
    // A dynamic proxy on which every method returns the parsed Uri.
    return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
        new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
  }

  /** Lays the list out, taps its row and answers the screen that the tap started. */
  private static Intent click(Activity activity, RecyclerView list, int row) {
    list.measure(0, 0);
    // Measured and laid out by hand at 480 by 4000 pixels so the rows exist as views, because
    // findViewByPosition finds only laid-out rows.
    list.layout(0, 0, 480, 4000);
    return opens(activity, () -> list.getLayoutManager().findViewByPosition(row).performClick());
  }

  /** Waits until the list under the view lists this many rows, and returns it. */
  private static RecyclerView listed(Callable<View> root, int id, int rows) throws Exception {
    return await(() -> {
      View view = root.call();
      RecyclerView list = view == null ? null : view.findViewById(id);
      // Answers null until the adapter exists and holds exactly rows items, which keeps await
      // waiting. A list with more rows also keeps it waiting.
      return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows ? list : null;
    });
  }

  /** Opens the module's home from the drawer. */
  private static Fragment home(MyMainActivity main, String module) throws Exception {
    int item = module.equals("mic") ? R.id.navigation_mic : R.id.navigation_mub;
    // Selects the item directly rather than tapping the drawer. The home fragment is then tagged
    // frag plus the item id.
    main.selectNavigationItem(item);
    return await(() -> main.getSupportFragmentManager().findFragmentByTag("frag" + item));
  }

  /** The search screen's fragment (a Mub one's web view then runs its page-load callbacks). */
  private static Fragment searchFragment(Activity screen) {
    shadowOf(getMainLooper()).idle();
    Fragment fragment = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    if (fragment instanceof MubPostSearchFragment) {
      // Fires the client's successful page-load callbacks on the web view's shadow.
      shadowOf(((MubPostSearchFragment) fragment).webView).performSuccessfulPageLoadClientCallbacks();
    }
    return fragment;
  }

  /** Submits the query in the search screen's search view. */
  private static void search(Activity screen, String query) {
    ((SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.action_search_view).getActionView()).setQuery(query, true);
  }

  /** A scraped web-search source on a page of the stand-in, searched in the web view or by the worker. */
  private String page(String path, boolean webView) {
    // Built as JSON text. is_search_with_webview decides whether the web view or the worker
    // searches it, and stream_data names the EXO player.
    return "{\"search_url\":\"" + server.url() + path + "\",\"base_url\":\"" + server.url() + "\",\"is_search_with_webview\":" + webView
        + ",\"root\":\".results\",\"list\":\"article\",\"title\":\"h2\",\"url\":\"a\",\"thumb\":\"img\","
        + "\"stream_data\":\"{\\\"servers\\\":[{\\\"player\\\":\\\"EXO\\\"}]}\"}";
  }

  /**
   * From the drawer: the module's category tabs (the Mic pager four times less drag-sensitive when
   * the remote value asks), the menu's search, the first tab's posts with the next page (its tab
   * reselected scrolls them to the top; a pull while a next page is pending ends), a tap opening
   * the player, saving there, and the menu's saved item then opening the saved list with the post
   * (Mub's refreshed from the source), which opens it again.
   */
  @Test
  public void drawerTabsPostsPlayerSaveAndSavedList() throws Exception {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    for (String module : new String[] {"mic", "mub"}) {
      // Each module's pass gets posts tagged with its upper-case name.
      serve(module.toUpperCase());
      boolean mic = module.equals("mic");
      // Live with id 3 comes first, then Other with id 9. The column holding date is moduleKey for
      // Mic and categoryName for Mub.
      sql("INSERT INTO " + module + "_modules (moduleId, title, id, " + (mic ? "moduleKey" : "categoryName")
          + ") VALUES (1, 'Live', '3', 'date'), (2, 'Other', '9', 'date')");
      try (ActivityController<MyMainActivity> controller = Robolectric.buildActivity(MyMainActivity.class).setup()) {
        MyMainActivity main = controller.get();
        Fragment home = home(main, module);
        // ViewPager2's FragmentStateAdapter tags pages f plus the item id, so f0 is the first
        // tab's posts.
        Fragment page = await(() -> home.getChildFragmentManager().findFragmentByTag("f0"));
        TabLayout tabs = home.getView().findViewById(R.id.tabs);
        assertEquals("Other", tabs.getTabAt(1).getText().toString());
        if (mic) {
          // Reads RecyclerView's private touch slop by reflection. The Mic pager's inner
          // RecyclerView must have four times the slop of a default ViewPager2.
          Field slop = RecyclerView.class.getDeclaredField("mTouchSlop");
          slop.setAccessible(true);
          ViewPager2 pager = home.getView().findViewById(R.id.viewPager2);
          assertEquals(4 * slop.getInt(new ViewPager2(main).getChildAt(0)), slop.getInt(pager.getChildAt(0)));
        }
        Menu menu = shadowOf(main).getOptionsMenu();
        // Nothing is saved yet, so the saved item is hidden.
        assertFalse(menu.findItem(R.id.action_favorite).isVisible());
        assertEquals((mic ? MicPostListSearchActivity.class : MubPostListSearchActivity.class).getName(),
            opens(main, () -> shadowOf(main).clickMenuItem(R.id.action_search)).getComponent().getClassName());
        // Waits for all seventeen posts, the first page together with the next.
        RecyclerView posts = listed(page::getView, R.id.mav_list, 17);
        posts.scrollToPosition(16);
        posts.layout(0, 0, 480, 800);
        LinearLayoutManager rowsShown = (LinearLayoutManager) posts.getLayoutManager();
        // After scrolling to the last row, the first visible row must be past 0, so the return to
        // 0 below proves the reselection scrolled.
        assertTrue(rowsShown.findFirstVisibleItemPosition() > 0);
        tabs.getTabAt(0).select();
        // Two seconds of looper time let the reselection's scroll finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        posts.layout(0, 0, 480, 800);
        assertEquals(0, rowsShown.findFirstVisibleItemPosition());
        // A pull while a next page is pending: the spinner stops, the first page on top.
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipe_refresh_layout_mav);
        // Waits until the loading flag of module 1 is off, so the next page can be queued below.
        await(() -> !prefs.getBoolean("current_" + module + "_page_loading1", false));
        // The spinner is turned on, a next page is queued through the view model, and then a
        // refresh runs. The await below needs the spinner off and rows listed.
        swipe.setRefreshing(true);
        if (mic) {
          ((MicPostListFragment) page).viewModel.enqueueLoadMore(((MicPostListFragment) page).moduleArgs);
        } else {
          ((PostListFragment) page).viewModel.loadMore(((PostListFragment) page).moduleArgs);
        }
        ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
        await(() -> !swipe.isRefreshing() && posts.getAdapter().getItemCount() > 0);
        // Row 0 is Story 17. Opening it also records the post in the module's recent table.
        Intent player = click(main, posts, 0);
        assertEquals("Story 17", player.getBundleExtra("i_bundle").getString("title"));
        await(() -> TestSupport.count(database, "SELECT COUNT(*) FROM " + module + "_recent WHERE title = 'Story 17'") == 1);
        try (ActivityController<Activity> screen = start(player)) {
          assertEquals("Story 17", ((TextView) screen.get().findViewById(R.id.detail_content)).getText().toString());
          // After the click the test waits for has_saved_ plus the module name.
          screen.get().findViewById(R.id.playButton).performClick();
          await(() -> prefs.getBoolean("has_saved_" + module, false));
        }
        shadowOf(getMainLooper()).idle();
        // With a post saved, the favorite item shows.
        assertTrue(menu.findItem(R.id.action_favorite).isVisible());
        Intent savedScreen = opens(main, () -> shadowOf(main).clickMenuItem(R.id.action_favorite));
        try (ActivityController<Activity> saved = start(savedScreen)) {
          RecyclerView list = listed(saved.get().getWindow()::getDecorView, R.id.mav_list, 1);
          // The Mub saved list has its rows refreshed from the source once after a start.
          await(() -> mic || prefs.getBoolean("is_saved_mub_refreshed", false));
          // The saved row opens the same player screen as the first tap.
          assertEquals(player.getComponent(), click(saved.get(), list, 0).getComponent());
        }
      }
    }
  }

  /**
   * Each search refuses a one-letter query, then lists the source's match, which a tap opens; the
   * Mub search adds the web search's hits of a scraped stand-in page and of the page its hidden web
   * view loads (where blocked addresses answer empty).
   */
  @Test
  public void searchRefusesOneLetterAndListsMatches() throws Exception {
    for (Class<? extends Activity> screen : new Class[] {MicPostListSearchActivity.class, MubPostListSearchActivity.class}) {
      try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup()) {
        Activity activity = controller.get();
        Fragment fragment = searchFragment(activity);
        boolean mub = fragment instanceof MubPostSearchFragment;
        search(activity, "S");
        shadowOf(getMainLooper()).idle();
        String name = mub ? "name_mub_post_search_refresh_work" : "name_mic_post_search_refresh_work";
        // A one-letter query enqueues no unique search work, so its WorkInfo list is empty.
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().isEmpty());
        search(activity, "Story 12");
        // Mub lists three rows before the web view answers, against one for Mic. finishPage later
        // adds WEB_PAGE's hit, for four.
        RecyclerView hits = listed(fragment::getView, mub ? R.id.rvMubList : R.id.mic_search_list, mub ? 3 : 1);
        Intent opened = click(activity, hits, 0);
        assertEquals(mub ? MubPlayerExoActivity.class.getName() : MicPlayerExoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Story 12", opened.getBundleExtra("i_bundle").getString("title"));
        if (mub) {
          WebView web = ((MubPostSearchFragment) fragment).webView;
          // The space in the query is encoded as %20 in the web view's url.
          assertEquals(server.url() + "files/page.html?q=Story%2012", await(() -> shadowOf(web).getLastLoadedUrl()));
          WebViewClient client = shadowOf(web).getWebViewClient();
          // A blocked host gets an empty response whose stream reads -1 at once. Another host gets
          // null, so the web view loads it itself.
          assertEquals(-1, client.shouldInterceptRequest(web, request("https://ads.test/a.js")).getData().read());
          assertNull(client.shouldInterceptRequest(web, request(server.url() + "files/a.js")));
          finishPage(web, WEB_PAGE);
          listed(() -> hits, R.id.rvMubList, 4);
        }
      }
    }
  }

  /** Under the Mic YouTube player: the related posts, the load-more button's next page, a tap opening the post. */
  @Test
  public void relatedMicPostsLoadMoreAndOpen() throws Exception {
    // A bundle for post 1 in category 3 of module MIC, played in the YouTube web player.
    Bundle post = new Bundle();
    post.putString("post_id", "1");
    post.putString("b_categories", "3");
    post.putString("m_module", "MIC");
    post.putString("format", "video");
    post.putString("m_module_player", "YT");
    try (ActivityController<Activity> controller = start(new Intent(app, MicPlayerYoutubeWebActivity.class).putExtra("i_bundle", post))) {
      Activity player = controller.get();
      // Ten related posts at first. The button's next page brings the list to sixteen, and row 0
      // is Story 17.
      listed(player.getWindow()::getDecorView, R.id.related_list, 10);
      player.findViewById(R.id.loadMoreButton).performClick();
      RecyclerView related = listed(player.getWindow()::getDecorView, R.id.related_list, 16);
      Intent opened = click(player, related, 0);
      assertEquals(MicPlayerExoActivity.class.getName(), opened.getComponent().getClassName());
      assertEquals("Story 17", opened.getBundleExtra("i_bundle").getString("title"));
    }
  }

  /**
   * With the source unreachable both searches show their error (the Mub one also when the web
   * view's page lists nothing); a module with no category shows the empty page until a category
   * comes with a new JSON version, whose list then shows the error, and retry lists the posts once
   * the source is back.
   */
  @Test
  public void unreachableSourceShowsTheErrorPanels() throws Exception {
    // Stops the server started in setup, so every request fails.
    server.stop();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    for (Class<? extends Activity> screen : new Class[] {MicPostListSearchActivity.class, MubPostListSearchActivity.class}) {
      try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup()) {
        Activity activity = controller.get();
        Fragment fragment = searchFragment(activity);
        boolean mub = fragment instanceof MubPostSearchFragment;
        // Mub reports through result_not_found, Mic through error_view.
        View panel = activity.findViewById(mub ? R.id.result_not_found : R.id.error_view);
        // The web view's page lists nothing: no hit at all, or only hits without a web link.
        for (String html : new String[] {"<div class=results></div>", "<div class=results><article><a href='javascript:go()'></a></article></div>"}) {
          // The same query runs once per HTML, covering each way the web view's page can list
          // nothing.
          search(activity, "Story");
          if (mub) {
            // For Mub the panel stays hidden until the web view's page is answered.
            assertEquals(View.GONE, panel.getVisibility());
            finishPage(((MubPostSearchFragment) fragment).webView, html);
          }
          await(() -> panel.getVisibility() == View.VISIBLE);
          assertEquals(app.getString(R.string.error), ((TextView) panel.findViewById(mub ? R.id.msg_1 : R.id.error_msg)).getText().toString());
        }
      }
    }
    for (String module : new String[] {"mic", "mub"}) {
      try (ActivityController<MyMainActivity> controller = Robolectric.buildActivity(MyMainActivity.class).setup()) {
        Fragment home = home(controller.get(), module);
        // With no module rows, the first page is the empty-state fragment.
        await(() -> home.getChildFragmentManager().findFragmentByTag("f0") instanceof EmptyStateFragment);
        sql("INSERT INTO " + module + "_modules (moduleId, title, id) VALUES (1, 'Live', '3')");
        // The module row is added, then the stored JSON version is raised, so the home shows a
        // category page.
        prefs.edit().putString("module_" + module + "_json_version", "2").commit();
        Fragment page = await(() -> home.getChildFragmentManager().findFragmentByTag("f0") instanceof EmptyStateFragment
            ? null : home.getChildFragmentManager().findFragmentByTag("f0"));
        await(() -> page.getView() != null && page.getView().findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.error), ((TextView) page.getView().findViewById(R.id.error_msg)).getText().toString());
        // A new server with the module's data and fresh defaults. Retry must then list all
        // seventeen posts.
        serve(module.toUpperCase());
        page.getView().findViewById(R.id.retry_btn).performClick();
        listed(page::getView, R.id.mav_list, 17);
        // Stopped again so the next module's pass also starts with the source unreachable.
        server.stop();
      }
    }
  }
}
