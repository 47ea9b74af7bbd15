package com.normebex.app;

import ads.AdsInitListener;

import app.auth.BackgroundExecutor;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.appcompat.widget.g2_2;
import androidx.lifecycle.x_2;
import androidx.preference.e_2;

import repository.AppContainer;

import com.normebex.app.db.AppDatabase;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.p3_2;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import config.RemoteConfig;

public class MyApplication extends Application {
   public BackgroundExecutor taskExecutor;
   public static final int DEFAULT_VALUE = 0;

   /**
    * taskExecutor is only assigned in onCreate, so a call before that passes null to the database.
    */
   public final AppContainer getRepository() {
      // The database is looked up on every call, even once the container already exists.
      AppDatabase database = AppDatabase.getInstance(this, this.taskExecutor);
      // Double-checked locking: the outer check skips the lock once the container exists; the
      // inner one stops two threads both creating it.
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
      x_2.i.f.a(observer);
      // Audience Network is initialised only if it is not already initialised in this process.
      if (!AudienceNetworkAds.isInitialized(this)) {
         AudienceNetworkAds.buildInitSettings(this).withInitListener(new AdsInitListener()).initialize();
      }

      MobileAds.initialize(this);
      StartAppSDK.setTestAdsEnabled(false);
      // The consent time is taken fresh on every launch, while the consent flag comes from remote
      // config.
      long consentTimestamp = System.currentTimeMillis();
      RemoteConfig remoteConfig = RemoteConfig.getInstance();
      StartAppSDK.setUserConsent(this, "pas", consentTimestamp, remoteConfig.getBoolean("has_consent"));
      StartAppAd.disableSplash();
      StartAppAd.disableAutoInterstitial();
      StartAppSDK.enableReturnAds(false);
      BackgroundExecutor executor = this.taskExecutor = new BackgroundExecutor();
      g2_2 startupTask = new g2_2(this, 4);
      executor.executor.execute(startupTask);
      p3_2.z(this);
      SharedPreferences preferences = this.getSharedPreferences(e_2.a(this), 0);
      // An app id stored in preferences overrides the one from resources.
      String appId = preferences.getString("onesignal_app_id_x", this.getString(R.string.onesignal_app_id));
      p3_2.Q(appId);
      p3_2.n = new MyApplication.OneSignalCallbacks();
      if (p3_2.o) {
         p3_2.h();
      }

      p3_2.T(true);
   }

   public final class OneSignalCallbacks implements p3_2.t_2 {
   }
}
