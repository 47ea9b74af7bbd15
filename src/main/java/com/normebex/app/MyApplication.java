/*
 * Sets up the process at launch: it registers the lifecycle observer, starts the ad SDKs, builds
 * the data container on a background executor and configures push notifications. getRepository
 * lazily creates one shared AppContainer around the database, and every later caller gets that
 * same instance. Opening a notification starts either its launch URL or StartActivity in a new
 * task.
 */
package com.normebex.app;

import ads.AdsInitListener;

import app.auth.BackgroundExecutor;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;

import repository.AppContainer;

import com.normebex.app.db.AppDatabase;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class MyApplication extends Application {
   /**
    * Assigned in onCreate before the first repository build is queued.
    */
   public BackgroundExecutor taskExecutor;
   public static final int DEFAULT_VALUE = 0;

   public final AppContainer getRepository() {
      AppDatabase database = AppDatabase.getInstance(this, this.taskExecutor);
      // Double-checked locking. The unlocked check skips the lock once the container exists. The
      // second check, inside the lock, stops two threads that both saw null from each creating a
      // container.
      if (AppContainer.instance == null) {
         synchronized (AppContainer.class) {
            if (AppContainer.instance == null) {
               AppContainer.instance = new AppContainer(database);
            }
         }
      }

      return AppContainer.instance;
   }

   @Override
   public final void onCreate() {
      super.onCreate();
      AppLifecycleObserver observer = new AppLifecycleObserver(this);
      ProcessLifecycleOwner.get().getLifecycle().addObserver(observer);
      // Audience Network is initialized only if it is not already; the listener receives the
      // result.
      if (!AudienceNetworkAds.isInitialized(this)) {
         AudienceNetworkAds.buildInitSettings(this).withInitListener(new AdsInitListener()).initialize();
      }

      MobileAds.initialize(this);
      StartAppSDK.setTestAdsEnabled(false);
      long consentTimestamp = System.currentTimeMillis();
      FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
      // The consent flag comes from remote config and is stamped with the current time.
      StartAppSDK.setUserConsent(this, "pas", consentTimestamp, remoteConfig.getBoolean("has_consent"));
      StartAppAd.disableSplash();
      StartAppAd.disableAutoInterstitial();
      StartAppSDK.enableReturnAds(false);
      BackgroundExecutor executor = this.taskExecutor = new BackgroundExecutor();
      // Runs getRepository on the executor, so the database and the container are first built off
      // the main thread.
      Runnable startupTask = this::getRepository;
      executor.executor.execute(startupTask);
      OneSignal.initWithContext(this);
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
      // A stored override under onesignal_app_id_x wins; otherwise the app id from string
      // resources is used.
      String appId = preferences.getString("onesignal_app_id_x", this.getString(R.string.onesignal_app_id));
      OneSignal.setAppId(appId);
      OneSignal.setNotificationOpenedHandler(new OneSignalCallbacks());

      OneSignal.unsubscribeWhenNotificationsAreDisabled(true);
   }

   public final class OneSignalCallbacks implements OneSignal.OSNotificationOpenedHandler {
      /** Opens the notification's link, or the app when it has none. */
      @Override
      public void notificationOpened(OSNotificationOpenedResult result) {
         String launchUrl = result.getNotification().getLaunchURL();
         Intent intent = launchUrl == null || launchUrl.isEmpty()
                 ? new Intent(MyApplication.this, StartActivity.class)
                 : new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl));
         // NEW_TASK is required because this starts an activity from the application context, not
         // from an activity.
         startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      }
   }

   /** The app's data container; the same one {@link #getRepository()} returns. */
   public final AppContainer getAppContainer() {
      return getRepository();
   }

   /** The app's data container (the feed workers' name); the same one {@link #getRepository()} returns. */
   public final AppContainer getContainer() {
      return getRepository();
   }
}
