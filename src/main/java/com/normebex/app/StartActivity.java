/*
 * Shows a splash layout, writes the default settings once, and after a delay opens the main screen
 * and finishes itself. The delay is five seconds on the first run and a remote-config value after
 * that. resetAppData is a separate static routine that puts stored preferences back to starting
 * values and empties cached database tables. It first resets the global paging and refresh flags,
 * then walks feeds, menus and each module type to reset their per-id state, and finally deletes
 * cached items along with recent, saved and search histories.
 */
package com.normebex.app;

import app.auth.PrefsStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import repository.AppContainer;

import com.normebex.app.db.AppDatabase;
import com.normebex.app.ui.activities.MyMainActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import entity.FeedEntity;
import entity.MenuEntity;

import modules.MicModule;
import modules.MubModule;
import modules.MuvModule;
import modules.SubModule;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StartActivity extends AppCompatActivity {
   public static final int DEFAULT_VALUE = 0;

   // Resets stored preferences and cached database content to a fresh state.
   public static void resetAppData(Context context) {
      AppContainer repository;
      AppDatabase database;
      List feeds;
      // Any exception here ends the method at once. Settings already written stay written, and no
      // database work happens.
      try {
         repository = ((MyApplication)context).getRepository();
         PrefsStore.setHasPremium(context, false);
         PrefsStore.setNavigationSelectedItem(context, R.id.navigation_home);
         PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_popup_app_rater", true).apply();
         PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_popup_app_new_update_dialog", true).apply();
         PrefsStore.getEntryLayoutType(context);
         PrefsStore.setTemporaryHideAd(context, false);
         PrefsStore.setSeasonEpisodeCount(context, 0);
         PrefsStore.setServerCount(context, 0);
         PrefsStore.setDynamicServerCount(context, 0);
         PrefsStore.setModuleApiBaseUrl(context, "");
         // Both token stores are cleared in full, whatever keys they hold.
         context.getSharedPreferences("drive_tokenizer", 0).edit().clear().apply();
         context.getSharedPreferences("onedrive_tokenizer", 0).edit().clear().apply();
         // Search and related paging restart for each type: Blogger tokens become empty and
         // WordPress pages go back to 1.
         PrefsStore.setBloggerMavNextPageTokenSearch(context, "");
         PrefsStore.setWpMavPageNumberSearch(context, 1);
         PrefsStore.setBloggerMicNextPageTokenSearch(context, "");
         PrefsStore.setWpMicPageNumberSearch(context, 1);
         PrefsStore.setBloggerMubNextPageTokenSearch(context, "");
         PrefsStore.setWpMubPageNumberSearch(context, 1);
         PrefsStore.setBloggerMuvNextPageTokenSearch(context, "");
         PrefsStore.setWpMuvPageNumberSearch(context, 1);
         PrefsStore.setBloggerMavNextPageTokenRelated(context, "");
         PrefsStore.setWpMavPageNumberRelated(context, 1);
         PrefsStore.setBloggerMicNextPageTokenRelated(context, "");
         PrefsStore.setWpMicPageNumberRelated(context, 1);
         PrefsStore.setBloggerMubNextPageTokenRelated(context, "");
         PrefsStore.setWpMubPageNumberRelated(context, 1);
         PrefsStore.setBloggerMuvNextPageTokenRelated(context, "");
         PrefsStore.setWpMuvPageNumberRelated(context, 1);
         PrefsStore.setBloggerNextPageTokenRelated(context, "");
         PrefsStore.setWordpressPageNumberRelated(context, 1);
         // The recent and saved lists of each type are marked as not refreshed.
         PrefsStore.setRecentMavRefreshed(context, false);
         PrefsStore.setSavedMavRefreshed(context, false);
         PrefsStore.setRecentMicRefreshed(context, false);
         PrefsStore.setSavedMicRefreshed(context, false);
         PrefsStore.setRecentMubRefreshed(context, false);
         PrefsStore.setSavedMubRefreshed(context, false);
         PrefsStore.setRecentMuvRefreshed(context, false);
         PrefsStore.setSavedMuvRefreshed(context, false);
         PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_youtube_kinds_updated", false).apply();
         PrefsStore.setYoutubeNextPageToken(context, "");
         PrefsStore.setYoutubeSearching(context, false);
         // The container's database field is cast to AppDatabase. The feed list is read inside
         // this block, so a failure there skips every later step.
         database = (AppDatabase)repository.database;
         feeds = database.feedDao().getAll();
      } catch (Exception e) {
         return;
      }

      // A failure in this block silently stops the remaining steps, and anything already done is
      // kept.
      try {
         // Null and empty lists are both skipped; every list below uses the same guard.
         if (feeds != null && !feeds.isEmpty()) {
            for (FeedEntity feed : (List<FeedEntity>)feeds) {
               int feedId = feed.id;
               // Each feed id gets its refresh flag cleared and its saved list position set to 0.
               PrefsStore.setFeedRefreshed(context, feedId, false);
               PrefsStore.setCurrentListPositionFeed(context, feedId, 0);
            }
         }

         // Menus come through the container, not straight from the database.
         List menus = repository.getMenuList();
         if (menus != null && !menus.isEmpty()) {
            for (MenuEntity menu : (List<MenuEntity>)menus) {
               int menuId = menu.id;
               PrefsStore.setCategoryRefreshed(context, menuId, false);
               PrefsStore.setCurrentListPositionCat(context, menuId, 0);
            }
         }

         // Only the default feed's posts are deleted. Other feeds keep their posts, though their
         // flags were reset above.
         FeedEntity defaultFeed = database.feedDao().getDefaultFeed();
         if (defaultFeed != null) {
            int feedId = defaultFeed.id;
            database.feedPostDao().deleteByFeedId(feedId);
         }

         database.feedCacheDao().clearAll();
         // Paging state is reset per mav sub-module; e.g. module id 7 gets an empty Blogger token,
         // WordPress page 1 and its loading flag set to false.
         List mavModules = database.subModuleDao().getByType("sub_module_mav");
         if (mavModules != null && !mavModules.isEmpty()) {
            for (SubModule module : (List<SubModule>)mavModules) {
               int moduleId = module.moduleId;
               PrefsStore.setBloggerMavNextPageToken(context, "", moduleId);
               PrefsStore.setWpMavPageNumber(context, moduleId, 1);
               PrefsStore.setCurrentMavPageLoading(context, moduleId, false);
            }
         }

         List mavItems = database.mavItemDao().getAll();
         if (mavItems != null && !mavItems.isEmpty()) {
            // The fetched list is passed back for deletion; an empty table skips the call.
            database.mavItemDao().deleteAll(mavItems);
         }

         // YouTube sub-modules reset their own page token and searching flag by module id.
         List youtubeModules = database.subModuleDao().getByType("sub_module_youtube");
         if (youtubeModules != null && !youtubeModules.isEmpty()) {
            for (SubModule module : (List<SubModule>)youtubeModules) {
               int moduleId = module.moduleId;
               PrefsStore.setIndexedYoutubeNextPageToken(context, "", moduleId);
               PrefsStore.setIndexedYoutubeSearching(context, moduleId, false);
            }
         }

         List youtubeItems = database.youtubeItemDao().getAll();
         if (youtubeItems != null && !youtubeItems.isEmpty()) {
            database.youtubeItemDao().deleteAll(youtubeItems);
         }

         // Mic, mub and muv modules follow the mav pattern through their own DAOs: a token, a page
         // number and a loading flag per module id, followed by deleting that type's cached items.
         List micModules = database.micModuleDao().getAll();
         if (micModules != null && !micModules.isEmpty()) {
            for (MicModule module : (List<MicModule>)micModules) {
               int moduleId = module.moduleId;
               PrefsStore.setBloggerMicNextPageToken(context, "", moduleId);
               PrefsStore.setWpMicPageNumber(context, moduleId, 1);
               PrefsStore.setCurrentMicPageLoading(context, moduleId, false);
            }
         }

         List micItems = database.micItemDao().getAll();
         if (micItems != null && !micItems.isEmpty()) {
            database.micItemDao().deleteAll(micItems);
         }

         List mubModules = database.mubModuleDao().getAll();
         if (mubModules != null && !mubModules.isEmpty()) {
            for (MubModule module : (List<MubModule>)mubModules) {
               int moduleId = module.moduleId;
               PrefsStore.setBloggerMubNextPageToken(context, "", moduleId);
               PrefsStore.setWpMubPageNumber(context, moduleId, 1);
               PrefsStore.setCurrentMubPageLoading(context, moduleId, false);
            }
         }

         List mubItems = database.mubItemDao().getAll();
         if (mubItems != null && !mubItems.isEmpty()) {
            database.mubItemDao().deleteAll(mubItems);
         }

         List muvModules = database.muvModuleDao().getAll();
         if (muvModules != null && !muvModules.isEmpty()) {
            for (MuvModule module : (List<MuvModule>)muvModules) {
               int moduleId = module.moduleId;
               PrefsStore.setBloggerMuvNextPageToken(context, "", moduleId);
               PrefsStore.setWpMuvPageNumber(context, moduleId, 1);
               PrefsStore.setCurrentMuvPageLoading(context, moduleId, false);
            }
         }

         List muvItems = database.muvItemDao().getAll();
         if (muvItems != null && !muvItems.isEmpty()) {
            database.muvItemDao().deleteAll(muvItems);
         }

         // Finally every recent, saved and YouTube search table is cleared.
         database.mavRecentDao().clearAll();
         database.mavSavedDao().clearAll();
         database.youtubeSearchDao().clearAll();
         database.micRecentDao().clearAll();
         database.micSavedDao().clearAll();
         database.mubRecentDao().clearAll();
         database.mubSavedDao().clearAll();
         database.muvRecentDao().clearAll();
         database.muvSavedDao().clearAll();
         database.youtubeRecentDao().clearAll();
         database.youtubeSavedDao().clearAll();
      } catch (Exception e) {
      }
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.layout_loading_appicon);
      // The name is built as the package name plus _preferences, the file that
      // getDefaultSharedPreferences reads, so the defaults land where the rest of the app looks.
      String preferencesName = this.getPackageName() + "_preferences";
      // A separate file records that the defaults were applied, so the inflation runs only until
      // this flag is set.
      SharedPreferences defaultsState = this.getSharedPreferences("_has_set_default_values", 0);
      if (!defaultsState.getBoolean("_has_set_default_values", false)) {
         PreferenceManager preferenceManager = new PreferenceManager(this);
         preferenceManager.setSharedPreferencesName(preferencesName);
         preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
         preferenceManager.inflateFromResource(this, R.xml.settings, null);
         defaultsState.edit().putBoolean("_has_set_default_values", true).apply();
      }

      long delayMillis;
      // The flag defaults to true, so the very first launch waits 5 seconds (5000 ms).
      if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_splash_delay_first_run", true)) {
         delayMillis = TimeUnit.SECONDS.toMillis(5L);
      } else {
         TimeUnit unit = TimeUnit.SECONDS;
         long delaySeconds = FirebaseRemoteConfig.getInstance().getLong("app_splash_delay_seconds");
         // Negative remote values are clamped to 0, and an unset key also reads as 0; e.g. 3 gives
         // 3000 ms and -2 gives 0 ms.
         if (delaySeconds < 0L) {
            delaySeconds = 0L;
         }

         delayMillis = unit.toMillis(delaySeconds);
      }

      // A Handler built with no arguments posts to the current thread's looper, here the main
      // thread, so openMainScreen runs there after the delay.
      new Handler().postDelayed(this::openMainScreen, delayMillis);
   }

   /** The splash's next step: later starts take the remote delay, and the main screen replaces the splash. */
   public final void openMainScreen() {
      PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_splash_delay_first_run", false).apply();
      this.startActivity(new Intent(this, MyMainActivity.class));
      // finish removes the splash, so pressing Back on the main screen does not return to it.
      this.finish();
   }

   public static final class ActivityHolder {
      /**
       * Held weakly so this holder does not keep a finished activity in memory.
       */
      public final WeakReference<StartActivity> activityRef;

      public ActivityHolder(StartActivity activity) {
         this.activityRef = new WeakReference(activity);
      }
   }
}
