/*
 * Robolectric tests for the web-based post screens: each module's web and YouTube player,
 * ModuleWebViewActivity for WEB_FS servers, and PostDetailActivity for articles. They reuse
 * ExoPlayersTest's post, open and tapFirstRelated helpers to build the intent bundle, then read
 * what each screen handed to its WebView through Robolectric's shadow: the last loaded URL, the
 * loadDataWithBaseURL data, the headers, the evaluated JavaScript and the background color. Tests
 * that need related posts start a ContentServer and set Remote Config defaults before opening the
 * screen, and stop the server in finally.
 */
package com.normebex.app.ui.activities.modules;

import static android.os.Looper.getMainLooper;
import static com.normebex.app.ui.activities.modules.ExoPlayersTest.open;
import static com.normebex.app.ui.activities.modules.ExoPlayersTest.post;
import static com.normebex.app.ui.activities.modules.ExoPlayersTest.tapFirstRelated;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;
import app.base.WebPlayerBase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.StartActivity;
import com.normebex.app.TestSupport;
import com.normebex.app.ui.activities.modules.mav.MavPlayerWebActivity;
import com.normebex.app.ui.activities.modules.mav.MavPlayerYoutubeWebActivity;
import com.normebex.app.ui.activities.modules.mic.MicPlayerWebActivity;
import com.normebex.app.ui.activities.modules.mic.MicPlayerYoutubeWebActivity;
import com.normebex.app.ui.activities.modules.mub.MubPlayerWebActivity;
import com.normebex.app.ui.activities.modules.mub.MubPlayerYoutubeWebActivity;
import com.normebex.app.ui.activities.modules.muv.MuvPlayerExoActivity;
import com.normebex.app.ui.activities.modules.muv.MuvPlayerWebActivity;
import com.normebex.app.ui.activities.modules.muv.MuvPlayerYoutubeWebActivity;
import contentstub.ContentServer;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The web players, the module web view and the article screen of a post. */
@RunWith(RobolectricTestRunner.class)
public class WebPlayersTest {
  /**
   * The Robolectric application; a later test uses its shadow to change how activity starts
   * resolve.
   */
  private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

  @Before
  public void freshApp() throws Exception {
    // Each test starts from TestSupport.freshApp's state.
    TestSupport.freshApp(app);
  }

  @Test
  public void webAndYoutubePostsLoadTheirPage() {
    // web, youtube and modules are parallel arrays; index 0 holds the generic post screens with an
    // empty module.
    Class<?>[] web = {PostPlayerWebActivity.class, MavPlayerWebActivity.class, MicPlayerWebActivity.class,
        MubPlayerWebActivity.class, MuvPlayerWebActivity.class};
    Class<?>[] youtube = {PostPlayerYoutubeWebActivity.class, MavPlayerYoutubeWebActivity.class,
        MicPlayerYoutubeWebActivity.class, MubPlayerYoutubeWebActivity.class, MuvPlayerYoutubeWebActivity.class};
    String[] modules = {"", "MAV", "MIC", "MUB", "MUV"};
    for (int i = 0; i < web.length; i++) {
      WebPlayerBase page = open(web[i].asSubclass(WebPlayerBase.class), post(modules[i], "w" + i, "Page",
          "[{\"player\":\"WEB\",\"url\":\"https://page.test/" + i + "\"}]"));
      // A WEB server's URL is loaded into the web view unchanged, through loadUrl.
      assertEquals("https://page.test/" + i, shadowOf(page.webView).getLastLoadedUrl());
      WebPlayerBase video = open(youtube[i].asSubclass(WebPlayerBase.class), post(modules[i], "y" + i, "Clip",
          "[{\"player\":\"YT\",\"url\":\"https://www.youtube.com/watch?v=vid" + i + "\"}]"));
      // A YT watch URL is not loaded itself. The screen loads HTML whose embed URL comes from the
      // v parameter, so watch?v=vid2 gives youtube.com/embed/vid2 followed by a query.
      assertTrue(shadowOf(video.webView).getLastLoadDataWithBaseURL().data.contains("youtube.com/embed/vid" + i + "?"));
    }
    // A URL that is already an embed live_stream link keeps its own query, and autoplay is
    // appended with & rather than a second ?.
    WebPlayerBase live = open(MubPlayerYoutubeWebActivity.class, post("MUB", "l1", "Live", "[{\"player\":\"YT\","
        + "\"url\":\"https://www.youtube.com/embed/live_stream?channel=UC1\"}]"));
    assertTrue(shadowOf(live.webView).getLastLoadDataWithBaseURL().data.contains("youtube.com/embed/live_stream?channel=UC1&autoplay"));
  }

  @Test
  public void aYoutubePlayersRelatedPostOpensInItsExoPlayerScreen() throws Exception {
    ContentServer server = new ContentServer(TestSupport.seventeenPosts("MUV", "Movies"));
    server.start();
    try {
      FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("blogger_api_base_url", server.url() + "blogger/",
          "module_muv_json", "{\"url\":\"https://blog.test\",\"google_blog_id\":\"blog\"}"));
      // The related post is opened from a YouTube web screen.
      WebPlayerBase screen = tapFirstRelated(MuvPlayerYoutubeWebActivity.class, "MUV", "[{\"player\":\"YT\",\"url\":\"https://www.youtube.com/watch?v=vid\"}]");
      // Rather than playing in place, the web screen starts MUV's ExoPlayer screen for the related
      // post and finishes itself.
      assertEquals(MuvPlayerExoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
      assertTrue(screen.isFinishing());
    } finally {
      server.stop();
    }
  }

  @Test
  public void webFsServerOpensInTheModuleWebView() {
    // The EXO server is listed first, but the module web view loads the WEB_FS one together with
    // its user agent, header and script settings.
    ModuleWebViewActivity view = open(ModuleWebViewActivity.class, post("MUV", "f1", "Full", "[{\"player\":\"EXO\","
        + "\"url\":\"https://other.test/\"},{\"player\":\"WEB_FS\",\"url\":\"https://full.test/a\",\"user_agent\":\"Agent/1\","
        + "\"ua_suffix\":\" X\",\"wv_headers\":[\"Referer: https://full.test/\"],\"wv_js\":[\"run();\"]}]"));
    WebView webView = view.webView;
    assertEquals("https://full.test/a", shadowOf(webView).getLastLoadedUrl());
    assertEquals("https://full.test/", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
    // The user agent is user_agent followed by ua_suffix: "Agent/1" plus " X".
    assertEquals("Agent/1 X", webView.getSettings().getUserAgentString());
    // Simulates a resource load so that the wv_js entry "run();" gets evaluated.
    shadowOf(webView).getWebViewClient().onLoadResource(webView, "https://full.test/app.js");
    assertEquals("run();", shadowOf(webView).getLastEvaluatedJavascript());
  }

  @Test
  public void anArticleShowsItsContentAndSharesItsLink() {
    // An article bundle has format article, inline HTML content and no servers.
    Bundle article = post("MAV", "a1", "An article", null);
    article.putString("format", "article");
    article.putString("content", "<p>Body text</p>");
    PostDetailActivity detail = open(PostDetailActivity.class, article);
    // Idles so the content posted after setup is loaded.
    shadowOf(getMainLooper()).idle();
    assertEquals("An article", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
    WebView content = detail.findViewById(R.id.detail_webview);
    // The article HTML is loaded with the post's b_url as its base URL.
    assertEquals("https://blog.test/a1", shadowOf(content).getLastLoadDataWithBaseURL().baseUrl);
    assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("<p>Body text</p>"));
    detail.findViewById(R.id.share_twitter).performClick();
    Intent chooser;
    // Skips any other started intents until the chooser appears; the test fails with an exception
    // if none was started.
    do {
      chooser = shadowOf(detail).getNextStartedActivity();
    } while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    // The shared text is the title and the link, separated by a newline.
    assertEquals("An article\nhttps://blog.test/a1", send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void aModuleWebViewKeepsItsPageWhenAnImageFailsAndBuildsDialogsOnTheScreen() {
    ModuleWebViewActivity view = open(ModuleWebViewActivity.class, post("MUV", "f2", "Full", "[{\"player\":\"WEB_FS\","
        + "\"url\":\"https://full.test/a\",\"wv_bg_color\":\"#000000\",\"wv_bg_color_error\":\"#ff0000\"}]"));
    WebView webView = view.webView;
    // The web view is built with the Activity as its context, so dialogs created from that context
    // belong to the screen.
    assertTrue(webView.getContext() instanceof Activity);
    // A proxy request whose every method answers false, so isForMainFrame is false and the error
    // looks like a failed subresource such as an image.
    WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> false); // not the main frame
    shadowOf(webView).getWebViewClient().onReceivedError(webView, image, null);
    // The background stays at wv_bg_color (black) and does not switch to the red
    // wv_bg_color_error, because only a subresource failed.
    assertEquals(Color.BLACK, shadowOf(webView).getBackgroundColor());
  }

  @Test
  public void aModuleWebViewHandsMailAndIntentLinksOn() {
    ModuleWebViewActivity view = open(ModuleWebViewActivity.class, post("MUV", "f3", "Full", "[{\"player\":\"WEB_FS\","
        + "\"url\":\"https://full.test/a\"}]"));
    // A mailto link is handled (true) by starting an activity whose data is the link itself.
    assertTrue(ModuleWebViewActivity.handleUrlOverride(view, "mailto:a@b.test?subject=Hi"));
    assertEquals("mailto:a@b.test?subject=Hi", shadowOf(view).getNextStartedActivity().getDataString());
    shadowOf(app).checkActivities(true); // no app installed takes the next link
    assertTrue(ModuleWebViewActivity.handleUrlOverride(view, "intent://x#Intent;scheme=none;package=no.such.app;end"));
  }

  @Test
  public void parserLoadsOfTheModuleWebViewLeaveNoThreadBehind() throws Exception {
    // Takes a snapshot of the live threads so that threads started by the screen can be told
    // apart.
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    // The is_jsoup flags are set, and /b is listed in jsoup_urls.
    ModuleWebViewActivity view = open(ModuleWebViewActivity.class, post("MUV", "f4", "Parsed", "[{\"player\":\"WEB_FS\","
        + "\"url\":\"http://127.0.0.1:9/a\",\"is_jsoup\":true,\"is_jsoup_override\":true,\"jsoup_urls\":[\"/b\"]}]"));
    // Overriding the listed URL is taken by the screen.
    assertTrue(ModuleWebViewActivity.handleUrlOverride(view, "http://127.0.0.1:9/b"));
    // TestSupport.poolThreadsEnd checks that the threads started since the snapshot end.
    assertTrue(TestSupport.poolThreadsEnd(before));
  }

  @Test
  public void aPostScreenKeepsItsWayHomeWhenRecreatedAndSharesNothingWithoutAPost() {
    // With is_go_home set, the screen is recreated right after setup, so the flag has to survive
    // recreation.
    ActivityController<PostDetailActivity> detail = Robolectric.buildActivity(PostDetailActivity.class, new Intent()
        .putExtra("i_bundle", post("MAV", "a2", "Kept", null)).putExtra("is_go_home", true)).setup().recreate();
    // Back on a screen opened with is_go_home should lead to StartActivity.
    detail.get().onBackPressed();
    Intent next;
    do {
      // Implicit intents have no component; those are skipped until an explicit one appears.
      next = shadowOf(detail.get()).getNextStartedActivity();
    } while (next.getComponent() == null);
    assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    // A PostDetailActivity built with no intent has no post; the share click only has to not
    // throw.
    Robolectric.buildActivity(PostDetailActivity.class).setup().get().findViewById(R.id.share_twitter).performClick();
  }
}
