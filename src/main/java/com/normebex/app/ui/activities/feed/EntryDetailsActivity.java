/*
 * Shows the detail pages of a feed entry inside a pager fragment, together with a configurable top
 * banner and an interstitial ad for the entry-detail screen. onCreate reads the entry bundle and
 * title from the launching intent or the saved state, adds the pager fragment on a fresh start,
 * then loads the banner and preloads an interstitial unless the user is subscribed or the caller
 * says one is already loaded. Later callbacks use the ad fields that onCreate filled: pause and
 * resume drive the banners, onDestroy releases them, and showInterstitial presents the preloaded
 * ad on back press or restart when remote config allows. The share buttons build a share bundle
 * from the same entry bundle.
 */
package com.normebex.app.ui.activities.feed;

import app.auth.ActivityHelper;
import app.auth.AdDisplay;
import app.auth.BackgroundExecutor;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.normebex.app.AppLifecycleObserver;
import com.normebex.app.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.StartAppAd;

import java.util.concurrent.TimeUnit;

import base.AdBannerControlActivity;
import config.ConfigStore;
import dialogs.InfoDialog;
import app.feed.ui.EntryDetailFragment;
import fragments.EntryViewPagerFragment;
import webchrome.BackPressHandler;
import listeners.InterstitialLoadCallback;
import listeners.PrefsChangeListener;
import share.ShareTarget;
import tasks.RestartRunnable;

public class EntryDetailsActivity extends AdBannerControlActivity {

    /**
     * Set to 0 once in the static initializer at the end of the class.
     */
    public static final int DEFAULT_FLAGS;
    public AdView admobBanner;
    public InterstitialAd admobInterstitial;
    /**
     * Replaced on each preload in onCreate; destroyed and cleared in onDestroy.
     */
    public com.facebook.ads.InterstitialAd facebookInterstitial;
    public com.facebook.ads.AdView facebookBanner2;

    /**
     * Created only when the configured top banner type is "ironSource"; onPause destroys it for
     * that type.
     */
    public IronSourceBannerLayout ironSourceBanner2;
    public Banner startAppBanner2;
    /**
     * Bound to this activity at construction, so it is never null; its state is saved and restored
     * alongside the activity's own state.
     */
    public final StartAppAd startAppInterstitial = new StartAppAd(this);
    /**
     * Entry data taken from the "i_bundle" intent extra on a fresh start or from "key_bundle"
     * after recreation; the share buttons read it, so it must be set before they are clicked.
     */
    public Bundle entryBundle;
    public BackgroundExecutor adHelper;

    /**
     * Comes from the launching intent; when true, onCreate skips the interstitial preload and then
     * resets it to false.
     */
    public boolean isInterstitialLoaded;

    /**
     * Action bar title and subtitle, kept across recreation through onSaveInstanceState.
     */
    public String title, subTitle;
    public boolean backPressedFlag = false;
    /**
     * Registered in onResume and unregistered in onDestroy.
     */
    public final PrefsChangeListener lifecycleCallback = new PrefsChangeListener(this);

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_entry_details;
    }

    /**
     * Releases whichever banner was created and empties the top banner container; a banner that
     * was never created stays null and is skipped.
     */
    public final void destroyBanners() {
        if (admobBanner != null) admobBanner.destroy();
        if (facebookBanner2 != null) {
            facebookBanner2.destroy();
            // Cleared after destroy so a second call does not destroy the same view twice.
            facebookBanner2 = null;
        }
        if (ironSourceBanner2 != null) IronSource.destroyBanner(ironSourceBanner2);

        //remove direct layouts
        final ViewGroup bottomLayout = findViewById(R.id.bannerLayoutTop);
        if (bottomLayout != null)
            bottomLayout.removeAllViews();
    }

    /**
     * Nothing is loaded for subscribers. The banner network comes from the config key for the top
     * banner; an unknown value loads nothing. Each case takes its ad id from the screen-specific
     * config key and falls back to the RemoteConfig default when that key is empty, so "" in
     * config still yields a usable id.
     */
    public final void loadTopBanner() {
        final Activity activity = this;

        if (!PrefsStore.hasSubscription(activity)) {
            final String adType = ConfigStore.getInstance().getString("default_banner_ads_entry_detail_top");
            switch (adType) {
                case "facebook": {
                    final String bannerId = ConfigStore.getInstance().getString("facebook_banner_id_entry_detail_top");
                    // Tablets get the 90-high size and phones the 50-high size.
                    facebookBanner2 = new com.facebook.ads.AdView(activity, TextUtils.isEmpty(bannerId) ? RemoteConfig.getFacebookBannerId() : bannerId, ActivityHelper.isTablet(activity) ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                    AdDisplay.showFacebookBanner(activity, facebookBanner2, false);
                    break;
                }
                case "admob": {
                    admobBanner = new AdView(activity);
                    final String bannerId = ConfigStore.getInstance().getString("admob_banner_id_entry_detail_top");
                    AdDisplay.showAdmobBanner(activity, admobBanner, TextUtils.isEmpty(bannerId) ? RemoteConfig.getAdmobBannerId() : bannerId, false);
                    break;
                }
                case "startIO":
                    //create start.io banner
                    startAppBanner2 = new Banner(activity);
                    AdDisplay.showStartAppBanner(activity, startAppBanner2, false);
                    break;
                case "ironSource": {
                    final String bannerId = ConfigStore.getInstance().getString("ironSource_banner_id_entry_detail");
                    final String resolvedId = TextUtils.isEmpty(bannerId) ? RemoteConfig.getIronSourceBannerId() : bannerId;
                    // On tablets the LARGE size is used, otherwise the standard BANNER size.
                    ironSourceBanner2 = IronSource.createBanner(activity, ActivityHelper.isTablet(activity) ? ISBannerSize.LARGE : ISBannerSize.BANNER);
                    AdDisplay.showIronSourceBanner(activity, ironSourceBanner2, resolvedId, false);
                    break;
                }
            }
        }
    }

    /**
     * Returns true only when an ad of the configured type was ready and handed to the SDK; false
     * means nothing was shown and the caller should go on normally. Each type checks readiness in
     * its own way, and an unknown type falls through to false.
     */
    public final boolean showInterstitial() {
        final Activity activity = this;
        final String adType = RemoteConfig.getDefaultInterstitialAdsEntryDetail();
        switch (adType) {
            case "facebook":
                if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                    return facebookInterstitial.show();
                }
                break;
            case "admob":
                if (admobInterstitial != null) {
                    // The callback reports open and close to PrefsStore; a failed show counts as a
                    // close, so the closed notice is still sent.
                    admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            PrefsStore.notifyInterstitialAdClosed(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            PrefsStore.notifyInterstitialAdClosed(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The loaded ad is dropped once it is on screen, so a later call finds
                            // null and returns false instead of showing it again.
                            admobInterstitial = null;
                            PrefsStore.notifyInterstitialAdOpened(activity);
                        }
                    });
                    admobInterstitial.show(activity);
                    // Returns true as soon as show is requested, before the ad actually appears.
                    return true;
                }
                break;
            case "startIO":
                if (startAppInterstitial != null && startAppInterstitial.isReady()) {
                    return AdDisplay.showStartAppInterstitial(activity, startAppInterstitial);
                }
                break;
            case "ironSource":
                if (IronSource.isInterstitialReady()) {
                    // Placement id: the screen-specific config value, else the RemoteConfig
                    // default; if both are empty, the SDK's default placement is shown.
                    String id = ConfigStore.getInstance().getString("ironSource_interstitial_id_entry_detail");
                    if (TextUtils.isEmpty(id)) id = RemoteConfig.getIronSourceInterstitialId();
                    if (!TextUtils.isEmpty(id)) IronSource.showInterstitial(id);
                    else IronSource.showInterstitial();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only these three request codes toggle the global refresh flag; any other result is
        // ignored.
        if (requestCode == 1000 || requestCode == 1500 || requestCode == 303) {
            PrefsStore.toggleGlobalRefresh(this);
        }
    }

    @Override
    public final void onBackPressed() {
        EntryDetailFragment fragment = null;
        // Any failure while finding the current page fragment, such as a class cast, leaves
        // fragment null, so the back press falls through to the activity handling below.
        try {
            final ViewPager2 viewPager2 = findViewById(R.id.viewPager2);
            if (viewPager2 != null && viewPager2.getAdapter() != null) {
                final int currentItem = viewPager2.getCurrentItem();
                // pager fragments are tagged "f" + item id
                final String fTag = "f" + viewPager2.getAdapter().getItemId(currentItem);
                // The pager fragment is the one added under the "viewpager" tag in onCreate.
                final Fragment pagerFragment = (EntryViewPagerFragment) getSupportFragmentManager().findFragmentByTag("viewpager");
                if (pagerFragment != null) {
                    fragment = (EntryDetailFragment) pagerFragment.getChildFragmentManager().findFragmentByTag(fTag);
                }
            }
        } catch (Exception e) {
            fragment = null;
        }
        // let the current page consume the back press first
        if (fragment != null) {
            BackPressHandler backPressHandler = fragment.backPressHandler;
            if (backPressHandler != null ? backPressHandler.handleBackPress() : false) {
                return;
            }
        }
        // Set before the interstitial attempt, so it is true whether the activity finishes here or
        // an ad is shown instead.
        backPressedFlag = true;
        // When the interstitial is shown, the method returns without finishing the activity.
        if (RemoteConfig.isShowInterstitialOnBackPressed() && showInterstitial()) return;
        super.onBackPressed();
        ActivityHelper.finishWithTransition(this);
    }

    /**
     * Builds one share bundle from the entry, with "b_url" used as both the URL and the full URL,
     * then opens the share dialog for the tapped button; an id that matches no button does
     * nothing.
     */
    public void onClickButton(View view) {
        String cP = entryBundle.getString("post_id", null);
        String cT = entryBundle.getString("title");
        String cU = entryBundle.getString("b_url");
        String cIU = entryBundle.getString("thumb_url");
        String cFU = entryBundle.getString("b_url");
        Bundle iShareBundle = ActivityHelper.buildShareBundle(cP, cT, cU, cIU, cFU, getString(R.string.scheme_my_app));
        if (view.getId() == R.id.share_whatsapp) {
            // valueOf on the constant's own name resolves to that same constant.
            ShareTarget selectedShareTarget = ShareTarget.valueOf(ShareTarget.WHATSAPP.name());
            (new InfoDialog()).showShareDialog(this, iShareBundle, selectedShareTarget);

        } else if (view.getId() == R.id.share_facebook) {
            ShareTarget selectedShareTarget = ShareTarget.valueOf(ShareTarget.FACEBOOK.name());
            (new InfoDialog()).showShareDialog(this, iShareBundle, selectedShareTarget);

        } else if (view.getId() == R.id.share_telegram) {
            ShareTarget selectedShareTarget = ShareTarget.valueOf(ShareTarget.TELEGRAM.name());
            (new InfoDialog()).showShareDialog(this, iShareBundle, selectedShareTarget);

        } else if (view.getId() == R.id.share_twitter) {
            ShareTarget selectedShareTarget = ShareTarget.valueOf(ShareTarget.TWITTER.name());
            (new InfoDialog()).showShareDialog(this, iShareBundle, selectedShareTarget);

        } else if (view.getId() == R.id.social_more) {

            // The "more" button opens the full share dialog as a fragment instead of preselecting
            // a target.
            InfoDialog infoDialog = InfoDialog.newInstance(iShareBundle);
            infoDialog.show(getSupportFragmentManager(), infoDialog.tag);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so its window setup runs before the base class does its
        // creation work.
        ActivityHelper.setupWindow(this, false);
        super.onCreate(savedInstanceState);

        adHelper = new BackgroundExecutor();

        // Only tablets may rotate freely; phones keep the orientation set elsewhere.
        if (ActivityHelper.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        // The pager fragment is added only on a fresh start; after recreation the FragmentManager
        // restores it, and adding it again would create a duplicate.
        if (null == savedInstanceState) {

            final Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                entryBundle = intent.getBundleExtra("i_bundle");
                isInterstitialLoaded = intent.getBooleanExtra("is_interstitial_loaded", false);

                if (null != entryBundle) {
                    // Title precedence: "cat_title", then "feed_title", then the string resource.
                    // A bundle with cat_title "Sports" and feed_title "News" gives "Sports".
                    title = getString(R.string.title_all);
                    if (!TextUtils.isEmpty(entryBundle.getString("cat_title"))) {
                        title = entryBundle.getString("cat_title");
                    } else if (!TextUtils.isEmpty(entryBundle.getString("feed_title"))) {
                        title = entryBundle.getString("feed_title");
                    }
                }
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.disallowAddToBackStack();
            fragmentTransaction.add(R.id.entry_detail_viewpager_fragment, new EntryViewPagerFragment(), "viewpager");
            fragmentTransaction.commit();
        } else {
            //restore
            entryBundle = savedInstanceState.getBundle("key_bundle");
            title = savedInstanceState.getString("entry_detail_title");
            subTitle = savedInstanceState.getString("entry_detail_sub_title");
        }

        //restore title
        if (actionBar != null) {
            // Empty values leave the action bar's current title or subtitle in place.
            if (!TextUtils.isEmpty(title))
                actionBar.setTitle(title);

            if (!TextUtils.isEmpty(subTitle))
                actionBar.setSubtitle(subTitle);
        }

        loadTopBanner();
        final Activity activity = this;
        // Preloads the interstitial that showInterstitial later presents; the ad type comes from
        // the same RemoteConfig getter, so load and show always agree.
        if (!PrefsStore.hasSubscription(activity) && !isInterstitialLoaded) {
            final String adType = RemoteConfig.getDefaultInterstitialAdsEntryDetail();
            switch (adType) {
                case "facebook": {
                    // Any earlier instance is released before a new one is created.
                    if (facebookInterstitial != null) {
                        facebookInterstitial.destroy();
                        facebookInterstitial = null;
                    }
                    final String interstitialId = ConfigStore.getInstance().getString("facebook_interstitial_id_entry_detail");
                    facebookInterstitial = new com.facebook.ads.InterstitialAd(activity, TextUtils.isEmpty(interstitialId) ? RemoteConfig.getFacebookInterstitialId() : interstitialId);
                    AdDisplay.loadFacebookInterstitial(activity, facebookInterstitial);
                    break;
                }
                case "admob": {
                    final String interstitialId = ConfigStore.getInstance().getString("admob_interstitial_id_entry_detail");
                    InterstitialAd.load(
                            activity,
                            TextUtils.isEmpty(interstitialId) ? RemoteConfig.getAdmobInterstitialId() : interstitialId,
                            (new AdRequest.Builder()).build(),
                            new InterstitialLoadCallback(this));
                    break;
                }
                case "startIO":
                    //start io interstitial
                    if (startAppInterstitial != null) {
                        AdDisplay.loadStartAppInterstitial(activity, startAppInterstitial);
                    }
                    break;
                case "ironSource":
                    AdDisplay.loadIronSourceInterstitial(activity);
                    break;
            }
        } else {
            // Subscribers also reach this branch, so the flag is false after onCreate in every
            // case.
            isInterstitialLoaded = false;
        }
    }

    @Override
    public final void onDestroy() {

        // Balances the registration made in onResume.
        PrefsStore.unregisterPrefsListener(this, lifecycleCallback);

        destroyBanners();
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }
        // Ads are released before super.onDestroy, while the activity's views still exist.
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        if (admobBanner != null) admobBanner.pause();
        if (startAppBanner2 != null) startAppBanner2.hideBanner();
        // For the ironSource type the banner is destroyed instead of paused.
        if ("ironSource".equals(ConfigStore.getInstance().getString("default_banner_ads_entry_detail_top")))
            destroyBanners();

        super.onPause();
        // The ironSource SDK is told about the pause after the activity's own onPause.
        IronSource.onPause(this);
    }

    @Override
    public final void onRestart() {
        super.onRestart();

        // toMillis from MILLISECONDS leaves the value unchanged, so a delay of 1500 posts the
        // runnable after 1500 ms.
        long overallDelay = RemoteConfig.getOnShowBannerDelayMillis();
        (new Handler()).postDelayed(new RestartRunnable(this, 2),
                TimeUnit.MILLISECONDS.toMillis(overallDelay));

        // The restart interstitial is tried only while the app is in the foreground and the remote
        // flag is on; its result is ignored.
        if (AppLifecycleObserver.isInForeground) {
            if (RemoteConfig.isShowInterstitialOnRestart())
                showInterstitial();
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // The StartApp interstitial restores its state before the activity restores its own.
        if (startAppInterstitial != null)
            startAppInterstitial.onRestoreInstanceState(savedInstanceState);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Registering here means the listener is active only from the first resume onward.
        PrefsStore.registerPrefsListener(this, lifecycleCallback);

        if (admobBanner != null) admobBanner.resume();
        if (startAppBanner2 != null) startAppBanner2.showBanner();

        IronSource.onResume(this);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys match the ones read in onCreate's restore branch.
        outState.putBundle("key_bundle", entryBundle);
        outState.putString("entry_detail_title", title);
        outState.putString("entry_detail_sub_title", subTitle);
        if (startAppInterstitial != null)
            startAppInterstitial.onSaveInstanceState(outState);
    }

    @Override
    public final Class<?> getHomeActivityClass() {
        // Returns this same class as the home target.
        return EntryDetailsActivity.class;
    }

    static {
        DEFAULT_FLAGS = 0;
    }
}
