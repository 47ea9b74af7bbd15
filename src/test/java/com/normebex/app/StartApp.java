package com.normebex.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.startup.InitializationProvider;
import contentstub.ContentServer;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): plays the host's part around the app. Serves the sample data of stubs/data,
 * starts the libraries' initializers, launches StartActivity twice (the first run, then a later one
 * that takes the remote splash delay), prints what the screen shows and writes target/start/*.png.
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
      Robolectric.setupContentProvider(InitializationProvider.class, "com.normebex.app.androidx-startup");
      launch("first-run");
      launch("later-run");
    } finally {
      System.clearProperty("firebase.remoteconfig.url");
      server.stop();
    }
  }

  private static void launch(String name) throws Exception {
    try (ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup()) {
      StartActivity splash = controller.get();
      Thread.sleep(500); // the remote-config fetch runs on its own thread
      shadowOf(getMainLooper()).idle();
      System.out.println("[" + name + "] " + splash.getClass().getSimpleName() + " shows:" + texts(splash.getWindow().getDecorView()));
      System.out.println("[" + name + "] remote app_splash_delay_seconds = "
          + com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getLong("app_splash_delay_seconds"));
      System.out.println("[" + name + "] screenshot: " + screenshot(splash, name));
      for (int seconds = 0; seconds <= 10; seconds++) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next != null) {
          System.out.println("[" + name + "] after " + seconds + " s the splash opens " + next.getComponent().getClassName());
          return;
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
      }
      System.out.println("[" + name + "] the splash did not move on");
    }
  }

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
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File png = new File("target/start/" + name + ".png");
    png.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return png;
  }
}
