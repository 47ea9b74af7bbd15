package com.normebex.app.ui.activities;

import app.auth.ActivityHelper;
import app.auth.AdDisplay;
import app.auth.RemoteConfig;
import app.auth.PrefsStore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import background.BackgroundTask;
import app.ui.dialog.BaseUpdateActivity;
import app.ui.dialog.PrefChangeListener2;
import app.ui.dialog.SwitchClickListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import dialogs.InfoDialog;
import dialogs.ThemeDialog;
import app.dispatch.UiTaskRunner;
import feed.BookmarksFragment;
import app.feed.ui.FeedTabsFragment;
import app.home.TabsFragment;
import app.ads.MicTabsFragment;
import mub.UrlUtils;
import app.muv.ui.MuvTabsFragment;
import rater.AppRater;
import rater.NotNowClickListener;
import rater.RateClickListener;
import refresh.RefreshListTask;
import share.ShareTarget;

import com.normebex.app.AppLifecycleObserver;
import com.normebex.app.R;
import com.normebex.app.service.TemplateClients;
import com.bumptech.glide.Glide;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import androidx.work.OneTimeWorkRequest;

import androidx.work.WorkManager;

public class MyMainActivity extends BaseUpdateActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static final int DEFAULT_VALUE = 0;

    public ActionBar actionBar;
    public AppBarLayout appBarLayout;
    public boolean isHomeSelected;
    public boolean backPressedOnce = false;

    public InterstitialAd admobInterstitial;
    public com.facebook.ads.InterstitialAd facebookInterstitial;

    public com.google.android.gms.ads.AdView admobTopBanner;
    public AdView facebookTopBanner;
    public IronSourceBannerLayout ironSourceTopBanner;

    public com.google.android.gms.ads.AdView admobBottomBanner;
    public AdView facebookBottomBanner;
    public IronSourceBannerLayout ironSourceBottomBanner;
    public boolean skipNextRestartAd;

    /**
     * Destroys the bottom banner ads and removes them from the layout.
     * <p>
     * This method destroys the instances of the AdMob, Facebook, and IronSource bottom banner ads.
     * It also removes the views from the layout container associated with these ads.
     */
    public final void destroyBottomBanners() {
        // Destroy AdMob bottom banner
        if (admobBottomBanner != null) {
            admobBottomBanner.destroy();
        }

        // Destroy Facebook bottom banner
        if (facebookBottomBanner != null) {
            facebookBottomBanner.destroy();
            // Only the Facebook reference is cleared, so a repeated call skips it. The AdMob and
            // IronSource references stay set.
            facebookBottomBanner = null;
        }

        // Destroy IronSource bottom banner
        if (ironSourceBottomBanner != null) {
            IronSource.destroyBanner(ironSourceBottomBanner);
        }

        // The container may be absent, so it is null-checked before its views are removed.
        RelativeLayout adBox = findViewById(R.id.bannerLayoutBottom);
        if (adBox != null) {
            // Remove all views from the bottom banner layout
            adBox.removeAllViews();
        }
    }

    public final void destroyTopBanners() {
        // Destroy AdMob top banner
        if (admobTopBanner != null) {
            admobTopBanner.destroy();
        }

        // Destroy Facebook top banner
        if (facebookTopBanner != null) {
            facebookTopBanner.destroy();
            facebookTopBanner = null;
        }

        // Destroy IronSource top banner
        if (ironSourceTopBanner != null) {
            IronSource.destroyBanner(ironSourceTopBanner);
        }

        RelativeLayout adBox = findViewById(R.id.bannerLayoutTop);
        if (adBox != null) {
            // Remove all views from the top banner layout
            adBox.removeAllViews();
        }
    }

    @Override
    public final Class<?> getHomeActivityClass() {
        return MyMainActivity.class;
    }

    public final void selectNavigationItem(int id) {
        //Close the navigation drawer
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawers();

        //Retrieve navigation menu item by menu id
        NavigationView navigationView = findViewById(R.id.nav_view);
        MenuItem menuItem = navigationView.getMenu().findItem(id);

        //Retrieve fragment from previous state
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("frag" + id);

        //Handle navigation
        if (id == R.id.navigation_home) {
            // Fragments are tagged "frag" + id, so an instance already held by the manager is
            // reused instead of recreated.
            if (fragment == null) {
                fragment = new FeedTabsFragment();
            }
            PrefsStore.setNavigationSelectedItem(this, id);
            isHomeSelected = true;
        } else if (id == R.id.navigation_bookmarks) {
            if (fragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", 2);
                fragment = new BookmarksFragment();
                fragment.setArguments(bundle);
            }
            PrefsStore.setNavigationSelectedItem(this, id);
            isHomeSelected = false;
        } else if (id == R.id.navigation_mav) {
            if (fragment == null) {
                fragment = new TabsFragment();
            }
            PrefsStore.setNavigationSelectedItem(this, id);
            isHomeSelected = false;
        } else if (id == R.id.navigation_mic) {
            if (fragment == null) {
                fragment = new MicTabsFragment();
            }
            PrefsStore.setNavigationSelectedItem(this, id);
            isHomeSelected = false;
        } else if (id == R.id.navigation_mub) {
            if (fragment == null) {
                fragment = new UrlUtils();
            }
            PrefsStore.setNavigationSelectedItem(this, id);
            isHomeSelected = false;
        } else if (id == R.id.navigation_muv) {
            if (fragment == null) {
                fragment = new MuvTabsFragment();
            }
            PrefsStore.setNavigationSelectedItem(this, id);
            isHomeSelected = false;
        } else if (id == R.id.navigation_theme) {
            new ThemeDialog().show(getSupportFragmentManager(), "theme");
        } else if (id == R.id.navigation_rate_app) {

            // Starting the intent throws when no app can handle the market: URI. That failure is
            // ignored here, as is a failure to open settings.
            try {
                String uri = String.format("market://details?id=%s", RemoteConfig.getAppPackageName());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            } catch (Exception ignored) {
            }

        } else if (id == R.id.navigation_share_app) {
            Bundle bundle = ActivityHelper.buildShareBundle(null,
                    getString(R.string.app_name),
                    String.format("https://play.google.com/store/apps/details?id=%s",
                            RemoteConfig.getAppPackageName()),
                    "", "", "");

            // The shared link is the Play Store page of this package.
            ShareTarget shareTarget = ShareTarget.valueOf("ANDROID");
            new InfoDialog().showShare(this, bundle, shareTarget);
        } else if (id == R.id.navigation_settings) {
            try {
                startActivity(new Intent(this, SettingsActivity.class));
            } catch (Exception ignored) {
            }
        }

        //Commit changes to the frame
        if (fragment != null) {
            // Theme, rate, share and settings never set fragment, so they skip this block. No
            // transaction runs, the title and checked item stay as they were, and isHomeSelected
            // keeps its value.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.disallowAddToBackStack();
            fragmentTransaction.replace(R.id.content_frame, fragment, "frag" + id);
            fragmentTransaction.commit();

            //Retrieve the title of the selected item
            String fragmentTitle = getString(R.string.app_name);
            if (menuItem != null) {
                // Home keeps the app name as its title. The other content sections use the menu
                // item's title.
                if (id == R.id.navigation_bookmarks
                        || id == R.id.navigation_mav
                        || id == R.id.navigation_mic
                        || id == R.id.navigation_mub
                        || id == R.id.navigation_muv) {
                    fragmentTitle = String.valueOf(menuItem.getTitle());
                }

                menuItem.setChecked(true);
            }

            //Set the Action Bar title
            if (actionBar != null) {
                if (!TextUtils.isEmpty(fragmentTitle)) {
                    actionBar.setTitle(fragmentTitle);
                }

                actionBar.setSubtitle("");
            }

            //Expand the app bar
            expandAppBar();
        }
    }

    public final boolean isInterstitialReady() {

        switch (FirebaseRemoteConfig.getInstance().getString("default_interstitial_ads_main_activity")) {
            case "ironSource":
                return IronSource.isInterstitialReady();
            case "admob":
                // An AdMob ad counts as ready whenever the reference is set. The reference is
                // cleared on load failure and once the ad has been shown.
                return admobInterstitial != null;
            case "facebook":
                return facebookInterstitial != null && facebookInterstitial.isAdLoaded();
        }

        // Any provider value other than the three names, including an empty one, is never ready.
        return false;
    }

    /**
     * Loads the bottom banner ad based on the configured ad provider and ad appropriate parameters.
     *
     * <p>The bottom banner ad can be configured to use different ad providers like AdMob, Facebook,
     * and IronSource.</p>
     *
     * <p>This method checks if the device should not display ads, and if not, loads the appropriate
     * bottom banner ad based on the configured ad provider.</p>
     *
     * <p>Different ad formats and ad unit IDs are used depending on the ad provider.</p>
     *
     * <p>If no specific ad unit ID is provided in the Remote Config, default values are used.</p>
     */
    public final void loadBottomBanner() {
        // Check if the device should not display ads
        // Load ads only if ads are enabled on the device
        if (PrefsStore.isAdsDisabled(this)) {
            return;
        }

        // Get the default bottom banner ad provider from Remote Config
        final String defaultBottomAdsSrc = FirebaseRemoteConfig.getInstance().getString("default_banner_ads_main_activity");

        // Get ad size based on whether the device is a tablet or not
        AdSize adSize;
        // A provider value other than the three names loads no banner and leaves the slot empty.
        switch (defaultBottomAdsSrc) {
            case "admob":
                // Create an AdMob bottom banner ad view
                admobBottomBanner = new com.google.android.gms.ads.AdView(this);
                // Get the ad unit ID for admob bottom banner ad from Remote Config
                String idMainActivity = FirebaseRemoteConfig.getInstance().getString("admob_banner_id_main_activity");
                // An empty remote ID falls back to the AppConfig default, and the same rule
                // applies to every provider's ID in both banner methods. For every provider, the
                // last argument to AdDisplay is true in the bottom slot and false in the top slot.
                String adUnitId = TextUtils.isEmpty(idMainActivity) ? RemoteConfig.getDefaultAdmobBannerId() : idMainActivity;
                // Load the AdMob bottom banner ad
                AdDisplay.loadAdmobBanner(this, admobBottomBanner, adUnitId, true);
                break;
            case "facebook":
                // Get the ad unit ID for Facebook bottom banner ad from Remote Config
                String facebookBottomId = FirebaseRemoteConfig.getInstance().getString("facebook_banner_id_main_activity");
                String adUnitIdFBBottom = TextUtils.isEmpty(facebookBottomId) ? RemoteConfig.getDefaultFacebookBannerId() : facebookBottomId;
                // Tablets get the 90 dp Facebook banner and phones the 50 dp one.
                adSize = ActivityHelper.isTablet(this) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;
                // Create a Facebook bottom banner ad view
                facebookBottomBanner = new AdView(this, adUnitIdFBBottom, adSize);
                // Load the Facebook bottom banner ad
                AdDisplay.loadFacebookBanner(this, facebookBottomBanner, true);
                break;
            case "ironSource":
                // Get the ad unit ID for IronSource bottom banner ad from Remote Config
                String ironSourceBottomId = FirebaseRemoteConfig.getInstance().getString("ironSource_banner_id_main_activity");
                String adUnitIdIronSourceBottom = TextUtils.isEmpty(ironSourceBottomId) ? RemoteConfig.getDefaultIronSourceBannerId() : ironSourceBottomId;
                // Tablets use ISBannerSize.LARGE and phones use ISBannerSize.BANNER.
                ISBannerSize bannerSize = ActivityHelper.isTablet(this) ? ISBannerSize.LARGE : ISBannerSize.BANNER;
                // Create an IronSource bottom banner ad layout
                ironSourceBottomBanner = IronSource.createBanner(this, bannerSize);
                // Load the IronSource bottom banner ad with appropriate parameters
                AdDisplay.loadIronSourceBanner(this, ironSourceBottomBanner, adUnitIdIronSourceBottom, true);
                break;
        }
    }

    public final void loadTopBanner() {
        // Check if the device should not display ads
        // Load ads only if ads are enabled on the device
        if (PrefsStore.isAdsDisabled(this)) {
            return;
        }

        // Get the default top banner ad provider from Remote Config
        final String defaultTopAdsSrc = FirebaseRemoteConfig.getInstance().getString("default_banner_ads_main_activity_top");

        // Get ad size based on whether the device is a tablet or not
        AdSize adSize;
        switch (defaultTopAdsSrc) {
            case "admob":
                // Create an AdMob top banner ad view
                admobTopBanner = new com.google.android.gms.ads.AdView(this);
                // Get the ad unit ID for admob top banner ad from Remote Config
                String idMainActivity = FirebaseRemoteConfig.getInstance().getString("admob_banner_id_main_activity_top");
                String adUnitId = TextUtils.isEmpty(idMainActivity) ? RemoteConfig.getDefaultAdmobBannerId() : idMainActivity;
                // Load the AdMob top banner ad
                AdDisplay.loadAdmobBanner(this, admobTopBanner, adUnitId, false);
                break;
            case "facebook":
                // Get the ad unit ID for Facebook top banner ad from Remote Config
                String facebookTopId = FirebaseRemoteConfig.getInstance().getString("facebook_banner_id_main_activity_top");
                String adUnitIdFBBottom = TextUtils.isEmpty(facebookTopId) ? RemoteConfig.getDefaultFacebookBannerId() : facebookTopId;
                adSize = ActivityHelper.isTablet(this) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;
                // Create a Facebook top banner ad view
                facebookTopBanner = new AdView(this, adUnitIdFBBottom, adSize);
                // Load the Facebook top banner ad
                AdDisplay.loadFacebookBanner(this, facebookTopBanner, false);
                break;
            case "ironSource":
                // Get the ad unit ID for IronSource top banner ad from Remote Config
                String ironSourceTopId = FirebaseRemoteConfig.getInstance().getString("ironSource_banner_id_main_activity_top");
                String adUnitIdIronSourceBottom = TextUtils.isEmpty(ironSourceTopId) ? RemoteConfig.getDefaultIronSourceBannerId() : ironSourceTopId;
                ISBannerSize bannerSize = ActivityHelper.isTablet(this) ? ISBannerSize.LARGE : ISBannerSize.BANNER;
                // Create an IronSource top banner ad layout
                ironSourceTopBanner = IronSource.createBanner(this, bannerSize);
                // Load the IronSource top banner ad with appropriate parameters
                AdDisplay.loadIronSourceBanner(this, ironSourceTopBanner, adUnitIdIronSourceBottom, false);
                break;
        }
    }

    /**
     * Loads an interstitial ad based on the selected ad provider and configuration settings.
     * This method checks the ad provider from the Remote Config and loads the corresponding ad.
     * Supported ad providers include Admob, Facebook, and IronSource.
     */
    public final void loadInterstitial(final Context context) {

        // Check if ads should be displayed and if an interstitial ad is already ready
        if (PrefsStore.isAdsDisabled(this)) {
            return;
        }

        // A ready ad is kept rather than replaced by a new load.
        if (isInterstitialReady()) {
            return;
        }

        // Determine the ad provider from the Remote Config
        String defaultInterstitialAds = FirebaseRemoteConfig.getInstance().getString("default_interstitial_ads_main_activity");

        // Load the interstitial ad based on the selected ad provider
        switch (defaultInterstitialAds) {
            case "admob":
                // Get the Admob ad unit ID from the Remote Config
                String configAdUnitId = FirebaseRemoteConfig.getInstance().getString("admob_interstitial_id_main_activity");
                String adUnitId = TextUtils.isEmpty(configAdUnitId)
                        ? RemoteConfig.getDefaultAdmobInterstitialId()
                        : configAdUnitId;

                // Create an AdRequest and load the interstitial ad
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(this, adUnitId, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                // Save the loaded interstitial ad and update preferences
                                admobInterstitial = interstitialAd;
                                PrefsStore.notifyInterstitialAdLoaded(context);
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // Handle the load failure, clear the interstitial ad, and update preferences
                                admobInterstitial = null;
                                PrefsStore.notifyInterstitialAdFailed(context);
                            }
                        });
                break;
            case "facebook":
                // Destroy any existing Facebook interstitial ad
                if (facebookInterstitial != null) {
                    // The previous Facebook ad is destroyed before its reference is replaced, so
                    // only one instance is held.
                    facebookInterstitial.destroy();
                    facebookInterstitial = null;
                }

                // Get the Facebook ad unit ID from the Remote Config
                String configId = FirebaseRemoteConfig.getInstance().getString("facebook_interstitial_id_main_activity");

                String idInterstitialFB = TextUtils.isEmpty(configId) ? RemoteConfig.getDefaultFacebookInterstitialId() : configId;
                facebookInterstitial = new com.facebook.ads.InterstitialAd(this, idInterstitialFB);
                AdDisplay.loadFacebookInterstitial(this, facebookInterstitial);
                break;
            case "ironSource":
                AdDisplay.loadIronSourceInterstitial(this);
                break;
        }
    }

    public final void expandAppBar() {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, true);
        }
    }

    public final void updateNavigationMenu() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            MenuItem homeItem = navigationView.getMenu().findItem(R.id.navigation_home);
            MenuItem mavItem = navigationView.getMenu().findItem(R.id.navigation_mav);
            MenuItem micItem = navigationView.getMenu().findItem(R.id.navigation_mic);
            MenuItem mubItem = navigationView.getMenu().findItem(R.id.navigation_mub);
            MenuItem muvItem = navigationView.getMenu().findItem(R.id.navigation_muv);

            if (mavItem != null) {
                mavItem.setVisible(FirebaseRemoteConfig.getInstance().getBoolean("is_enable_mav_module"));
            }
            if (micItem != null) {
                micItem.setVisible(FirebaseRemoteConfig.getInstance().getBoolean("is_enable_mic_module"));
            }
            if (mubItem != null) {
                mubItem.setVisible(FirebaseRemoteConfig.getInstance().getBoolean("is_enable_mub_module"));
            }
            if (muvItem != null) {
                muvItem.setVisible(FirebaseRemoteConfig.getInstance().getBoolean("is_enable_muv_module"));
                // When the option is enabled, the muv title is joined with the tam title as "muv |
                // tam".
                if (RemoteConfig.isTamTitleEnabled()) {
                    muvItem.setTitle(String.format("%s | %s", getString(R.string.title_muv), getString(R.string.title_tam)));
                }
            }
            if (homeItem != null) {
                String homeIcon = FirebaseRemoteConfig.getInstance().getString("app_bottom_nav_home_icon");
                // The home icon and title change only for the value "news", in any letter case.
                // Any other value leaves the menu defaults.
                if (homeIcon.equalsIgnoreCase("news")) {
                    homeItem.setIcon(R.drawable.ic_news_outline_24dp);
                }

                String homeTitle = FirebaseRemoteConfig.getInstance().getString("app_bottom_nav_home_title");
                if (homeTitle.equalsIgnoreCase("news")) {
                    homeItem.setTitle(getString(R.string.title_news));
                }
            }
        }
    }

    /**
     * Shows an interstitial ad based on the selected ad provider.
     * This method determines the ad provider from the Remote Config and displays the corresponding ad.
     * Supported ad providers include IronSource, Admob, and Facebook.
     */
    public final boolean showInterstitial(final Activity activity) {

        // Determine the ad provider from the Remote Config
        String defaultBannerAdsSrc = FirebaseRemoteConfig.getInstance().getString("default_interstitial_ads_main_activity");

        // Show the interstitial ad based on the selected ad provider
        switch (defaultBannerAdsSrc) {
            case "ironSource":
                // Check if the interstitial ad is ready
                if (IronSource.isInterstitialReady()) {
                    final String ironSourceInterstitialId = FirebaseRemoteConfig.getInstance().getString("ironSource_interstitial_id_main_activity");
                    // Display the IronSource interstitial ad with a specific ID or default
                    final String placementName = TextUtils.isEmpty(ironSourceInterstitialId) ? RemoteConfig.getDefaultIronSourceInterstitialId() : ironSourceInterstitialId;

                    // The call falls back to the no-placement form when both the remote and the
                    // default placement names are empty.
                    if (!TextUtils.isEmpty(placementName)) {
                        IronSource.showInterstitial(placementName);
                    } else {
                        IronSource.showInterstitial();
                    }
                    return true;
                }
                break;
            case "admob":
                if (admobInterstitial != null) {
                    // The callback is attached before show so that dismissal, failure to show, and
                    // a successful show all reach PrefsStore.
                    admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            PrefsStore.notifyInterstitialAdClosed(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            PrefsStore.notifyInterstitialAdClosed(activity);
                        }

                        // Clearing the reference on show stops isInterstitialReady and
                        // showInterstitial from reusing an ad that has already been displayed.
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            admobInterstitial = null;
                            PrefsStore.notifyInterstitialAdOpened(activity);
                        }
                    });
                    admobInterstitial.show(activity);
                    return true;
                }
                break;
            case "facebook":
                if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                    // For Facebook, the result of show itself is returned.
                    return facebookInterstitial.show();
                }
                break;
        }

        // This returns true only when a show call was made. It returns false when the provider has
        // nothing loaded or is not one of the three names.
        return false;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 202 is passed on to PrefsStore. Other results reach only the
        // superclass.
        if (Objects.equals(Integer.valueOf(requestCode), 202)) {
            PrefsStore.handleRequestResult(this);
        }
    }

    @Override
    public final void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // 8388611 is Gravity.START, the drawer on the start edge. If that drawer is open, the
        // press only closes it.
        View drawerView = drawerLayout.findViewById(R.id.nav_view);

        if (drawerView != null && drawerLayout.isDrawerOpen(drawerView)) {
            drawerLayout.closeDrawers();
            return;
        }

        // From any other section, back returns to home instead of leaving.
        if (!isHomeSelected) {
            selectNavigationItem(R.id.navigation_home);
            return;
        }

        // This is a press while backPressedOnce is set. The background task and the
        // TemplateClients work are submitted first, then the superclass handles back.
        if (backPressedOnce) {

            Context c = getApplicationContext();

            // Run the background task on a single thread
            Executor executor = Executors.newSingleThreadExecutor();
            Executors.newFixedThreadPool(3);
            new Handler(Looper.getMainLooper());
            executor.execute(new BackgroundTask(c, 1));
            ((ExecutorService) executor).shutdown();

            // Enqueue the TemplateClients work
            WorkManager workManager = WorkManager.getInstance(this);

            OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(TemplateClients.class).build();
            workManager.beginWith(Collections.singletonList(workRequest)).enqueue();

            super.onBackPressed();
            return;
        }

        // Show the app rater dialog once, when the launch count and days since first launch allow it
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to true and is cleared before any other check, so this block runs once
        // and then stays off while the flag is false. A prompt that is not yet due is not retried
        // from here.
        if (prefs.getBoolean("is_popup_app_rater", true)) {
            prefs.edit().putBoolean("is_popup_app_rater", false).apply();
            if (!prefs.getBoolean("is_disable_app_rater", false)) {
                AppRater appRater = new AppRater(this);
                if (!prefs.getBoolean("is_disable_app_rater", false)) {
                    // The count is incremented and stored before the threshold test, so the launch
                    // that reaches this point counts toward it.
                    long launchCount = prefs.getLong("app_rater_launch_count", 0L) + 1L;
                    prefs.edit().putLong("app_rater_launch_count", launchCount).apply();

                    long firstLaunchDate = prefs.getLong("app_rater_date_first_launch", 0L);
                    // A stored 0 means no first-launch time exists yet. The current time is stored
                    // once and reused on later passes.
                    if (firstLaunchDate == 0L) {
                        firstLaunchDate = System.currentTimeMillis();
                        prefs.edit().putLong("app_rater_date_first_launch", firstLaunchDate).apply();
                    }

                    long configDays = FirebaseRemoteConfig.getInstance().getLong("app_rater_days_until_prompt");
                    // Negative configured values fall back to 1. Example: with 3 days and a first
                    // launch at time T, the dialog shows only when now >= T + 259,200,000 ms and
                    // launchCount has reached the configured launch count.
                    long daysUntilPrompt = configDays < 0L ? 1L : configDays;
                    long configLaunches = FirebaseRemoteConfig.getInstance().getLong("app_rater_launches_until_prompt");
                    if (launchCount >= (configLaunches < 0L ? 1L : configLaunches)
                            && System.currentTimeMillis() >= TimeUnit.DAYS.toMillis(daysUntilPrompt) + firstLaunchDate) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.apprater_rate_this_app));
                        builder.setMessage(R.string.apprater_5_star_rating);
                        builder.setPositiveButton(R.string.apprater_rate, new RateClickListener(appRater));
                        builder.setNegativeButton(R.string.apprater_not_now, new NotNowClickListener());
                        appRater.dialog = builder.create();
                        appRater.dialog.show();
                    }
                }
            }
        }

        // Any press that reaches here only arms the exit. The task posted on the main looper runs
        // 3000 ms later.
        backPressedOnce = true;
        new Handler(Looper.getMainLooper())
                .postDelayed(new UiTaskRunner(this, 3), 3000L);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.applyTheme(this, true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appBarLayout = findViewById(R.id.appbar);

        //Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        toolbar.setOnClickListener(new SwitchClickListener(this, 0));

        //Setup drawer view
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The listener list is created on first use, before the toggle is added to it.
        drawerLayout.addDrawerListener(drawerToggle);

        // Sync the drawer indicator with the current drawer state
        drawerToggle.syncState();


        //Setup navigation view
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //Setup background image (header layout)
        try {
            // Any exception while setting up the header image is swallowed so that onCreate
            // carries on.
            View layout = navigationView.getHeaderView(0);
            if (layout != null) {
                ImageView img = layout.findViewById(R.id.headerBgImage);

                //Fetch cloud background image
                String url = FirebaseRemoteConfig.getInstance().getString("app_menu_header_image_url");

                // An empty URL loads the bundled header drawable, and a failed URL load also falls
                // back to it.
                Object appMenuHeaderImageUrl = TextUtils.isEmpty(url) ? Integer.valueOf(R.drawable.header) : url;
                Glide.with(this)
                        .load(appMenuHeaderImageUrl)
                        .placeholder(R.color.drawer_header_image_placeholder)
                        .error(R.drawable.header)
                        .into(img);
            }
        } catch (Exception ignored) {

        }

        //Retrieve last selected item from preferences
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int selectedNavigationItem = sp.getInt("navigation_selected_item", R.id.navigation_home);

        //Select the last selected item (or home item), and load appropriate content
        selectNavigationItem(selectedNavigationItem);
        // This runs after selectNavigationItem has already stored the restored id, so the stored
        // selection is reset to home. The next launch opens home unless another item is chosen and
        // stored before then.
        PrefsStore.setNavigationSelectedItem(this, R.id.navigation_home);

        //Load banner ads for top and bottom banners
        loadTopBanner();
        loadBottomBanner();

        // initialize interstitial ads
        if (FirebaseRemoteConfig.getInstance().getBoolean("load_interstitial_ad_main_activity")) {
            // The interstitial is preloaded at start only when Remote Config enables it.
            loadInterstitial(this);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public final PrefChangeListener2 lifecycleListener = new PrefChangeListener2(this, 0);

    @Override
    public final void onDestroy() {
        // This undoes the listener registration made in onResume.
        PrefsStore.unregisterPrefsListener(this, lifecycleListener);

        destroyTopBanners();
        // Destroy bottom banners and interstitial ad
        destroyBottomBanners();
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Pause Admob banner if it is loaded
        BaseAdView admobBanner = admobTopBanner;
        if (admobBanner != null) {
            admobBanner.pause();
        }
        admobBanner = admobBottomBanner;
        if (admobBanner != null) {
            admobBanner.pause();
        }

        // IronSource banners are destroyed on pause rather than paused. Only AdMob banners are
        // paused here and resumed in onResume. Each slot checks its own provider key.
        if ("ironSource".equals(FirebaseRemoteConfig.getInstance().getString("default_banner_ads_main_activity_top"))) {
            destroyTopBanners();
        }
        if ("ironSource".equals(FirebaseRemoteConfig.getInstance().getString("default_banner_ads_main_activity"))) {
            destroyBottomBanners();
        }
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        Menu m = menu;

        final MenuItem search_action = m.findItem(R.id.action_search);
        if (search_action != null) {
            ActivityHelper.styleMenuItem(this, search_action);
        }

        final MenuItem search_action_view = m.findItem(R.id.action_search_view);
        if (search_action_view != null) {
            ActivityHelper.styleMenuItem(this, search_action_view);
        }

        // Hide action favorite
        final MenuItem action_favorite = m.findItem(R.id.action_favorite);
        if (action_favorite != null) {
            // The favorite action is always hidden in this activity, though it is still styled.
            action_favorite.setVisible(false);
            ActivityHelper.styleMenuItem(this, action_favorite);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onRestart() {
        super.onRestart();

        // onResume, which follows every onRestart, clears skipNextRestartAd. So the flag only
        // affects this check when it was set after the last onResume.
        if (!skipNextRestartAd) {
            long intervalShowInterstitialAds = RemoteConfig.getInterstitialInterval();

            // TimeUnit.MILLISECONDS.toMillis returns its argument unchanged, so the configured
            // interval is used as milliseconds: 30000 means 30 s.
            new Handler().postDelayed(
                    new RefreshListTask(this, 4),
                    TimeUnit.MILLISECONDS.toMillis(intervalShowInterstitialAds));
        }

        // A loaded ad is shown only when restart ads are enabled and the app is in the foreground.
        // Otherwise a new ad may be loaded instead.
        if (isInterstitialReady() && RemoteConfig.isInterstitialOnRestartEnabled() && AppLifecycleObserver.isInForeground) {
            showInterstitial(this);
        } else if (FirebaseRemoteConfig.getInstance().getBoolean("load_interstitial_ad_on_restart")) {
            if (!skipNextRestartAd) {
                loadInterstitial(this);
            }
            // The flag is cleared only on this branch. The show branch leaves it for onResume to
            // clear.
            skipNextRestartAd = false;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        PrefsStore.registerPrefsListener(this, lifecycleListener);

        // Make sure to resume AdMob banners if available
        BaseAdView admobBanner = admobTopBanner;
        if (admobBanner != null) {
            admobBanner.resume();
        }

        admobBanner = admobBottomBanner;
        if (admobBanner != null) {
            admobBanner.resume();
        }

        IronSource.onResume(this);

        // Update the navigation menu from Remote Config
        this.updateNavigationMenu();
        // updateNavigationMenu runs on every resume, so Remote Config changes to the menu apply
        // without a restart. The restart-ad skip also ends here.
        skipNextRestartAd = false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * A tap on a drawer item. True lets the view move its checked item to a tapped section (theme,
     * rate, share and settings are not checkable, so they stay unchecked).
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        selectNavigationItem(item.getItemId());
        return true;
    }

    /** Same as destroyTopBanners (the name the ad preference listener uses). */
    public final void destroyFullscreenBanners() {
        destroyTopBanners();
    }

    /** Same as updateNavigationMenu (the name the "menu_refresh" preference listener uses). */
    public final void refreshMenu() {
        updateNavigationMenu();
    }
}
