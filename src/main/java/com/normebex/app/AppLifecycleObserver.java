package com.normebex.app;

import app.RemoteConfigLoader;

import android.content.Context;
import android.os.Build;

import androidx.lifecycle.c_2;
import androidx.lifecycle.m_2;

import collections.CollectionUtils;
import collections.EmptyCollections;

import config.RemoteConfig;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import scheduler.WorkScheduler;

import work.PeriodicRequest;
import work.Request;
import work.WorkConstraints;

public class AppLifecycleObserver implements c_2 {
   public final Context context;
   /**
    * Static, so it is shared by every observer in the process; set true on start and false on
    * stop.
    */
   public static boolean isInForeground;

   @Override
   public final void a(m_2 owner) {
   }

   @Override
   public final void b(m_2 owner) {
   }

   @Override
   public final void c(m_2 owner) {
   }

   @Override
   public final void onDestroy(m_2 owner) {
   }

   @Override
   public final void onStart(m_2 owner) {
      // Remote config is reloaded each time the app comes to the foreground.
      isInForeground = true;
      RemoteConfigLoader.initRemoteConfig(this.context);
   }

   // Schedules the periodic refresh work once the app goes to the background.
   @Override
   public final void onStop(m_2 owner) {
      isInForeground = false;
      long intervalInMinutes = RemoteConfig.getInstance().getLong("app_sync_interval_in_minutes");
      // Values under 15 minutes, including an unset 0, fall back to 60 rather than to 15.
      if (intervalInMinutes < 15L) {
         intervalInMinutes = 60L;
      }

      // 900000 ms is 15 minutes; any shorter interval is raised to that floor, e.g. 20 stays 20.
      if (TimeUnit.MILLISECONDS.convert(intervalInMinutes, TimeUnit.MINUTES) < 900000L) {
         intervalInMinutes = TimeUnit.MILLISECONDS.toMinutes(900000L);
      }

      Request.Builder builder = new PeriodicRequest.Builder(intervalInMinutes, TimeUnit.MINUTES);
      LinkedHashSet contentTriggers = new LinkedHashSet<>();
      // Content triggers are only passed from API 24; earlier versions get the empty set. The set
      // built here is always empty.
      Set triggers = Build.VERSION.SDK_INT >= 24 ? CollectionUtils.toSet(contentTriggers) : EmptyCollections.EMPTY_SET;
      WorkConstraints constraints = new WorkConstraints(2, false, false, false, false, -1L, -1L, triggers);
      builder.spec.constraints = constraints;
      PeriodicRequest workRequest = (PeriodicRequest) ((PeriodicRequest.Builder) builder.addTag("tag_periodic_refresh_work")).build();
      WorkScheduler.getInstance(this.context).enqueue(workRequest);
   }

   public AppLifecycleObserver(Context mContext) {
      this.context = mContext;
   }
}
