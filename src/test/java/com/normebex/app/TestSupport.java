package com.normebex.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;
import com.normebex.app.db.AppDatabase;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import repository.AppContainer;

/** What the device would do for the tests: a fresh database and WorkManager per test, off-main-thread calls. */
public final class TestSupport {
  private TestSupport() {}

  /** Forgets the last test's database and starts WorkManager the way its start-up initializer does. */
  public static void freshApp(Context app) throws Exception {
    Field instance = AppDatabase.class.getDeclaredField("instance");
    instance.setAccessible(true);
    AppDatabase old = (AppDatabase) instance.get(null);
    if (old != null) {
      old.close();
    }
    instance.set(null, null);
    AppContainer.instance = null;
    Field workManager = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
    workManager.setAccessible(true);
    workManager.set(null, null);
    WorkManagerImpl.setDelegate(null);
    // The device names the app's process after its package. Robolectric (SDK 28+) leaves that name
    // unset once the application has meta-data, and WorkManager then runs no work in "a secondary
    // process".
    app.getApplicationInfo().processName = app.getPackageName();
    WorkManager.initialize(app, new Configuration.Builder().build());
  }

  /** Runs a database call on another thread, as the app does. */
  public static <T> T off(Callable<T> call) throws Exception {
    Future<T> result = Executors.newSingleThreadExecutor().submit(call);
    return result.get();
  }

  /** Enqueues the work and idles the main looper until it has finished. */
  public static WorkInfo run(Context app, WorkRequest request) throws Exception {
    WorkManager manager = WorkManager.getInstance(app);
    manager.enqueue(request).getResult().get();
    long end = System.currentTimeMillis() + 30_000;
    while (System.currentTimeMillis() < end) {
      shadowOf(getMainLooper()).idle();
      WorkInfo info = manager.getWorkInfoById(request.getId()).get();
      if (info != null && info.getState().isFinished()) {
        return info;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("work did not finish: " + request.getId());
  }
}
