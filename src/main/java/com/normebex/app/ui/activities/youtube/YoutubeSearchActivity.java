/*
 * Hosts a search fragment and surrounds it with one interstitial ad and one banner ad, each from a
 * network picked by a config string. onCreate adds the fragment on first creation. Unless the user
 * has a subscription, it also loads an interstitial and builds a banner for the configured
 * network. The interstitial load is also skipped when the launching intent reports one as already
 * loaded. showInterstitialAd shows the ad held for that same network, and is called on back press
 * and on restart. The remaining lifecycle methods pause, resume, persist and release the ad
 * objects that were created.
 */
package com.normebex.app.ui.activities.youtube;

import app.ui.dialog.BaseUpdateActivity;
import callbacks.AdLifecycleCallback;
import callbacks.InterstitialLoadCallback;
import config.ConfigStore;
import app.auth.ActivityHelper;
import app.auth.AdDisplay;
import app.auth.PrefsStore;
import helpers.RemoteConfig;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.normebex.app.AppLifecycleObserver;
import com.normebex.app.R;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.StartAppAd;

import dialogs.LegalDocsDialogFragment;

import fragments.YoutubeSearchFragment;

public class YoutubeSearchActivity extends BaseUpdateActivity {

    /**
     * Registered as a prefs listener in onResume and unregistered in onDestroy, so the same
     * instance must be kept for the unregister call to match.
     */
    public final AdLifecycleCallback adLifecycleCallback = new AdLifecycleCallback(this, 0);

    /**
     * True when the launching intent's "i_bundle" carries is_interstitial_loaded=true, which makes
     * onCreate skip its interstitial load; the else branch in onCreate then resets it to false.
     */
    public boolean interstitialLoaded;

    public IronSourceBannerLayout ironSourceBanner;
    public com.facebook.ads.AdView bannerAdView;
    public com.google.android.gms.ads.AdView admobBanner;
    public Banner startAppBanner;
    public final StartAppAd startAppInterstitial = new StartAppAd(this);
    /**
     * Set to null as soon as the ad is shown, so a second showInterstitialAd call on the "admob"
     * path returns false until another ad is assigned.
     */
    public InterstitialAd admobInterstitial;
    public com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Set true at the start of every back press, before any interstitial decision is made.
     */
    public boolean backPressed = false;

    @Override
    public final Class<?> getHomeActivityClass() {
        // Returns this activity's own class.
        return YoutubeSearchActivity.class;
    }

    /**
     * Shows the interstitial for the network named by "default_interstitial_ads_youtube_search"
     * and reports whether a show was started. Any other config value, or an ad that is missing or
     * not ready, gives false. For example, "facebook" with an ad that is not yet loaded returns
     * false without calling show.
     */
    public final boolean showInterstitialAd() {
        boolean isAdShown = false;
        switch (ConfigStore.getInstance().getString("default_interstitial_ads_youtube_search")) {
            case "admob":
                if (admobInterstitial != null) {
                    admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // A failed show is reported as a close, so the prefs side gets the
                            // same closing signal as a normal dismissal.
                            PrefsStore.notifyInterstitialAdClosed(YoutubeSearchActivity.this);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The reference is dropped before the open notification because an
                            // AdMob interstitial object is shown only once.
                            admobInterstitial = null;
                            PrefsStore.notifyInterstitialAdOpened(YoutubeSearchActivity.this);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            PrefsStore.notifyInterstitialAdClosed(YoutubeSearchActivity.this);
                        }
                    });
                    admobInterstitial.show(this);
                    // True is returned right after show() is called; the callbacks above report
                    // the real outcome later.
                    isAdShown = true;
                }
                break;
            case "facebook":
                if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                    isAdShown = facebookInterstitial.show();
                }
                break;
            case "startIO":
                if (startAppInterstitial != null && startAppInterstitial.isReady()) {
                    isAdShown = AdDisplay.showStartAppInterstitial(this, startAppInterstitial);
                }
                break;
            case "ironSource":
                if (IronSource.isInterstitialReady()) {
                    // The unit id is resolved in order: the config value, then the remote default,
                    // then the no-argument show when both are empty.
                    String unitId = ConfigStore.getInstance().getString("ironSource_interstitial_id_youtube");
                    if (TextUtils.isEmpty(unitId)) {
                        unitId = RemoteConfig.defaultIronSourceInterstitialId();
                    }
                    if (!TextUtils.isEmpty(unitId)) {
                        IronSource.showInterstitial(unitId);
                    } else {
                        IronSource.showInterstitial();
                    }
                    isAdShown = true;
                }
                break;
        }
        return isAdShown;
    }

    @Override
    public final void onBackPressed() {
        backPressed = true;
        if (RemoteConfig.isBackPressInterstitialEnabled()) {
            // A shown interstitial consumes the back press: the activity neither finishes nor
            // plays its exit animation.
            if (showInterstitialAd()) {
                return;
            }
        }
        super.onBackPressed();
        // The exit animation runs after super.onBackPressed() so it applies to the finishing
        // transition.
        ActivityHelper.applyExitAnimation(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the theme is in place before any view is inflated.
        ActivityHelper.applyTheme(this, true);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_youtube_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        /* savedInstanceState is non-null when there is fragment state saved from previous
         * configurations of this activity. In this case, the fragment will automatically be
         * re-added to its container so we don't need to manually add it. */
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // The extra is only read on first creation; after a recreation interstitialLoaded
            // keeps its default of false.
            if (intent != null && intent.getBundleExtra("i_bundle") != null) {
                interstitialLoaded = intent.getBundleExtra("i_bundle").getBoolean("is_interstitial_loaded", false);
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            YoutubeSearchFragment fragment = new YoutubeSearchFragment();
            fragmentTransaction.disallowAddToBackStack();
            // Replace, rather than add, keeps a single search fragment in content_frame, and it is
            // kept off the back stack so back leaves the activity.
            fragmentTransaction.replace(R.id.content_frame, fragment, null);
            fragmentTransaction.commit();
        }

        // Subscribers get no interstitial load, and neither does a launch whose intent flagged an
        // already loaded ad.
        if (!PrefsStore.hasSubscription(this) && !interstitialLoaded) {
            switch (ConfigStore.getInstance().getString("default_interstitial_ads_youtube_search")) {
                case "admob":
                    String admobUnitId = ConfigStore.getInstance().getString("admob_interstitial_id_youtube");
                    InterstitialAd.load(this,
                            TextUtils.isEmpty(admobUnitId) ? RemoteConfig.defaultAdmobInterstitialId() : admobUnitId,
                            new AdRequest.Builder().build(), new InterstitialLoadCallback(this));
                    break;
                case "facebook":
                    // Any earlier Facebook interstitial is destroyed before a replacement is
                    // created, so only one instance is held.
                    if (facebookInterstitial != null) {
                        facebookInterstitial.destroy();
                        facebookInterstitial = null;
                    }
                    String facebookUnitId = ConfigStore.getInstance().getString("facebook_interstitial_id_youtube");
                    facebookInterstitial = new com.facebook.ads.InterstitialAd(this,
                            TextUtils.isEmpty(facebookUnitId) ?
                                    RemoteConfig.defaultFacebookInterstitialId() : facebookUnitId);
                    AdDisplay.loadFacebookInterstitial(this, facebookInterstitial);
                    break;
                case "startIO":
                    if (startAppInterstitial != null) {
                        AdDisplay.loadStartAppInterstitial(this, startAppInterstitial);
                    }
                    break;
                case "ironSource":
                    AdDisplay.loadIronSourceInterstitial(this);
                    break;
            }
        } else {
            // Runs for subscribers and for the flagged case, so the intent flag suppresses just
            // this one load.
            interstitialLoaded = false;
        }

        // Banners depend only on the subscription, not on interstitialLoaded.
        if (!PrefsStore.hasSubscription(this)) {
            switch (ConfigStore.getInstance().getString("default_banner_ads_youtube_search")) {
                case "admob":
                    admobBanner = new com.google.android.gms.ads.AdView(this);
                    String admobUnitId = ConfigStore.getInstance().getString("admob_banner_id_youtube_search");

                    AdDisplay.showAdmobBanner(this, admobBanner,
                            TextUtils.isEmpty(admobUnitId) ?
                                    RemoteConfig.defaultAdmobBannerId() : admobUnitId, true);
                    break;
                case "facebook":
                    String unitId = ConfigStore.getInstance().getString("facebook_banner_id_youtube_search");
                    String placementId = TextUtils.isEmpty(unitId) ? RemoteConfig.defaultFacebookBannerId() : unitId;
                    AdSize adSize =
                            ActivityHelper.isLargeScreen(this) ? AdSize.BANNER_HEIGHT_90
                                    : AdSize.BANNER_HEIGHT_50;

                    bannerAdView = new com.facebook.ads.AdView(this, placementId, adSize);
                    AdDisplay.showFacebookBanner(this, bannerAdView, true);
                    break;
                case "startIO":
                    startAppBanner = new Banner(this);
                    AdDisplay.showStartAppBanner(this, startAppBanner, true);
                    break;
                case "ironSource":
                    String ironSourceUnitId = ConfigStore.getInstance().getString("ironSource_banner_id_youtube_search");
                    ironSourceUnitId = TextUtils.isEmpty(ironSourceUnitId) ?
                            RemoteConfig.defaultIronSourceBannerId() : ironSourceUnitId;

                    // The IronSource banner size follows the same large-screen rule: LARGE on
                    // large screens, BANNER otherwise.
                    ironSourceBanner = IronSource.createBanner(this,
                            ActivityHelper.isLargeScreen(this) ? ISBannerSize.LARGE : ISBannerSize.BANNER);
                    AdDisplay.showIronSourceBanner(this, ironSourceBanner, ironSourceUnitId, true);
                    break;
            }
        }
    }

    @Override
    public final void onPause() {
        // Only banners that were actually created are paused or hidden; IronSource is told about
        // the pause after the superclass runs.
        if (admobBanner != null) {
            admobBanner.pause();
        }
        if (startAppBanner != null) {
            startAppBanner.hideBanner();
        }

        super.onPause();

        IronSource.onPause(this);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // The StartApp interstitial restores its state before the superclass restores the view
        // hierarchy.
        if (startAppInterstitial != null) {
            startAppInterstitial.onRestoreInstanceState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Registered on every resume; it is removed only in onDestroy.
        PrefsStore.registerPrefsListener(this, adLifecycleCallback);

        if (admobBanner != null) {
            admobBanner.resume();
        }
        if (startAppBanner != null) {
            startAppBanner.showBanner();
        }

        IronSource.onResume(this);
    }

    @Override
    public final void onRestart() {
        super.onRestart();

        // Only shown when the app is flagged as in the foreground and the remote flag is on;
        // whether an ad was shown is ignored here.
        if (AppLifecycleObserver.isInForeground) {
            if (RemoteConfig.isRestartInterstitialEnabled()) {
                showInterstitialAd();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved after the superclass, so the StartApp state goes into the same bundle that
        // onRestoreInstanceState later receives.
        if (startAppInterstitial != null) {
            startAppInterstitial.onSaveInstanceState(outState);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItemSearchView = menu.findItem(R.id.action_search_view);
        if (menuItemSearchView != null) {
            // The search view is set up on every prepare pass, not only once in
            // onCreateOptionsMenu.
            ActivityHelper.setupSearchView(this, menuItemSearchView);
        }
        MenuItem menuItemSourceInfo = menu.findItem(R.id.menu_youtube_terms);
        if (menuItemSourceInfo != null) {
            // The terms item is forced visible whenever it exists in the inflated menu.
            menuItemSourceInfo.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The terms item opens the legal documents dialog and consumes the click; every other item
        // goes to the superclass.
        if (item.getItemId() == R.id.menu_youtube_terms) {
            LegalDocsDialogFragment legalDocsDialogFragment =
                    LegalDocsDialogFragment.newInstance(false);
            legalDocsDialogFragment.show(getSupportFragmentManager(),
                    "legalDocsFragment");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        // The listener is removed first so no ad callback reaches this activity while its ads are
        // being torn down.
        PrefsStore.unregisterPrefsListener(this, adLifecycleCallback);
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }

        if (admobBanner != null) {
            admobBanner.destroy();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
        }

        // Clears whatever was placed in the bottom banner container before the superclass finishes
        // destruction.
        RelativeLayout admobAdViewBottom = findViewById(R.id.bannerLayoutBottom);
        if (admobAdViewBottom != null) {
            admobAdViewBottom.removeAllViews();
        }
        super.onDestroy();
    }
}
