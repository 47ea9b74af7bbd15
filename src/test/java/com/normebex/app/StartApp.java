/*
 * Steps through the app the way a user would instead of asserting anything. launch returns the
 * intent the splash started, or null, and main opens MyMainActivity with that intent so the real
 * navigation path is followed. texts gathers the quoted text of shown TextViews depth-first, and
 * screenshot draws the decor view into a bitmap, which needs the native graphics mode set on the
 * class. The server and the system property are cleared in finally, so a failing step still
 * releases them.
 */
package com.normebex.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.normebex.app.ui.activities.MyMainActivity;
import contentstub.ContentServer;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): plays the host's part around the app. Serves the sample data of stubs/data,
 * starts the libraries' initializers, launches StartActivity twice (the first run, then a later one
 * that takes the remote splash delay), goes on into the main screen the splash opens, prints what
 * each screen shows (each feed tab's entries) and writes target/start/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  @Test
  public void start() throws Exception {
    ContentServer server = new ContentServer(new File("stubs/data"));
    server.start();
    System.setProperty("firebase.remoteconfig.url", server.url() + "remote-config");
    try {
      // The device names the app's process after its package; WorkManager runs no work otherwise.
      RuntimeEnvironment.getApplication().getApplicationInfo().processName = RuntimeEnvironment.getApplication().getPackageName();
      // Registering the startup provider runs the androidx-startup initializers, as process start
      // would. It has to come after the process name is set, so that WorkManager, once
      // initialized, runs its work.
      Robolectric.setupContentProvider(InitializationProvider.class, "com.normebex.app.androidx-startup");
      // The first run's intent is dropped; only the later run is followed into the main screen.
      launch("first-run");
      main(launch("later-run"));
    } finally {
      System.clearProperty("firebase.remoteconfig.url");
      server.stop();
    }
  }

  /** Returns the screen the splash opens (null: none). */
  private static Intent launch(String name) throws Exception {
    try (ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup()) {
      StartActivity splash = controller.get();
      Thread.sleep(500); // the remote-config fetch runs on its own thread
      // Idling runs whatever the fetch posted back to the main looper before the screen is read.
      shadowOf(getMainLooper()).idle();
      System.out.println("[" + name + "] " + splash.getClass().getSimpleName() + " shows:" + texts(splash.getWindow().getDecorView()));
      System.out.println("[" + name + "] remote app_splash_delay_seconds = "
          + com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getLong("app_splash_delay_seconds"));
      System.out.println("[" + name + "] screenshot: " + screenshot(splash, name));
      // The loop checks before each second of idling, so at 0 s it sees a start made during setup.
      // It checks at most 11 times and reports whole seconds.
      for (int seconds = 0; seconds <= 10; seconds++) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next != null) {
          System.out.println("[" + name + "] after " + seconds + " s the splash opens " + next.getComponent().getClassName());
          return next;
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
      }
      System.out.println("[" + name + "] the splash did not move on");
      return null;
    }
  }

  /** Goes on into the main screen: its title, the drawer's visible items, what the home shows. */
  private static void main(Intent intent) throws Exception {
    if (intent == null) {
      return;
    }
    // Building the activity from the splash's own intent keeps any extras the splash put on it.
    try (ActivityController<MyMainActivity> controller = Robolectric.buildActivity(MyMainActivity.class, intent).setup()) {
      MyMainActivity main = controller.get();
      System.out.println("[main] title: " + main.getSupportActionBar().getTitle());
      Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
      StringBuilder items = new StringBuilder();
      for (int i = 0; i < drawer.size(); i++) {
        if (drawer.getItem(i).isVisible()) {
          // Only visible items are listed, and the checked one is marked.
          items.append(" \"").append(drawer.getItem(i).getTitle()).append(drawer.getItem(i).isChecked() ? "\" (checked)" : "\"");
        }
      }
      System.out.println("[main] drawer:" + items);
      Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
      TabLayout tabs = home.requireView().findViewById(R.id.tabs);
      // Polls for up to 100 × 100 ms = 10 s until the tabs appear.
      for (int i = 0; i < 100 && tabs.getTabCount() == 0; i++) {
        Thread.sleep(100); // the feeds load off the main thread
        shadowOf(getMainLooper()).idle();
      }
      System.out.println("[main] home: " + home.getClass().getSimpleName() + ", tabs:" + texts(tabs));
      for (int tab = 0; tab < tabs.getTabCount(); tab++) {
        tabs.getTabAt(tab).select();
        RecyclerView list = null;
        for (int i = 0; i < 100 && (list == null || list.getChildCount() == 0); i++) {
          Thread.sleep(100);
          shadowOf(getMainLooper()).idle();
          // FragmentStateAdapter tags each page fragment "f" followed by its item id, which equals
          // the position unless getItemId is overridden.
          Fragment page = home.getChildFragmentManager().findFragmentByTag("f" + tab);
          // The page or its view may not exist yet, so list stays null until the page is created.
          list = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.entry_list);
        }
        System.out.println("[main] tab \"" + tabs.getTabAt(tab).getText() + "\" shows:" + (list == null ? " nothing" : texts(list)));
      }
      System.out.println("[main] screenshot: " + screenshot(main, "main"));
    }
  }

  /**
   * Walks the view tree depth-first and adds every shown TextView, including subclasses such as
   * buttons, as a quoted text with a leading space.
   */
  private static String texts(View view) {
    StringBuilder out = new StringBuilder();
    if (view instanceof TextView && view.isShown()) {
      out.append(" \"").append(((TextView) view).getText()).append('"');
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        out.append(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return out.toString();
  }

  private static File screenshot(Activity activity, String name) throws Exception {
    View root = activity.getWindow().getDecorView();
    // Uses the decor view's laid-out size; a zero width or height would make createBitmap throw.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // The path is relative to the working directory the tests run in.
    File png = new File("target/start/" + name + ".png");
    png.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return png;
  }
}
