/*
 * Observes the whole process's lifecycle. On start it marks the app as in the foreground and loads
 * remote config. On stop it clears that mark and enqueues a periodic feed-sync job with
 * WorkManager, taking the interval from remote config with a floor of 15 minutes. The other
 * lifecycle callbacks do nothing.
 */
package com.normebex.app;

import app.RemoteConfigLoader;

import android.content.Context;
import android.os.Build;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.service.feed.FeedSyncWorker;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class AppLifecycleObserver implements DefaultLifecycleObserver {
   public final Context context;
   /**
    * Static so any code can read it; only onStart and onStop here write it.
    */
   public static boolean isInForeground;

   @Override
   public final void onCreate(LifecycleOwner owner) {
   }

   @Override
   public final void onResume(LifecycleOwner owner) {
   }

   @Override
   public final void onPause(LifecycleOwner owner) {
   }

   @Override
   public final void onDestroy(LifecycleOwner owner) {
   }

   @Override
   public final void onStart(LifecycleOwner owner) {
      isInForeground = true;
      RemoteConfigLoader.initRemoteConfig(this.context);
   }

   // Schedules the periodic refresh work once the app goes to the background.
   @Override
   public final void onStop(LifecycleOwner owner) {
      isInForeground = false;
      long intervalInMinutes = FirebaseRemoteConfig.getInstance().getLong("app_sync_interval_in_minutes");
      // Values under 15 fall back to 60 minutes, and that includes 0, which remote config returns
      // when the key is unset; e.g. 10 becomes 60 and 30 stays 30.
      if (intervalInMinutes < 15L) {
         intervalInMinutes = 60L;
      }

      // This is a second floor in milliseconds: 900000 ms equals 15 minutes.
      if (TimeUnit.MILLISECONDS.convert(intervalInMinutes, TimeUnit.MINUTES) < 900000L) {
         intervalInMinutes = TimeUnit.MILLISECONDS.toMinutes(900000L);
      }

      PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(FeedSyncWorker.class, intervalInMinutes, TimeUnit.MINUTES);
      LinkedHashSet contentTriggers = new LinkedHashSet<>();
      Set<Constraints.ContentUriTrigger> triggers = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new LinkedHashSet<>(contentTriggers) : Collections.emptySet();
      // The job needs a connected network before it runs.
      Constraints constraints = new Constraints(NetworkType.CONNECTED, false, false, false, false, -1L, -1L, triggers);
      builder.setConstraints(constraints);
      // The tag lets this work be found or cancelled as a group through WorkManager.
      PeriodicWorkRequest workRequest = builder.addTag("tag_periodic_refresh_work").build();
      WorkManager.getInstance(this.context).enqueue(workRequest);
   }

   public AppLifecycleObserver(Context mContext) {
      this.context = mContext;
   }
}
