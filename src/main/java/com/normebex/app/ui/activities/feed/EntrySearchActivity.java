/*
 * Hosts the entry search screen: it sets up the toolbar, adds a search fragment on first creation
 * and shows a bottom banner chosen by config. Launch arguments in the "i_bundle" extra reach the
 * fragment only when that bundle is non-empty. Banner lifecycle follows the activity: paused or
 * hidden in onPause, resumed in onResume, destroyed in onDestroy. The search view is attached to
 * the menu item each time the options menu is prepared, and a restart posts a delayed refresh
 * task.
 */
package com.normebex.app.ui.activities.feed;

import app.auth.ActivityHelper;
import app.auth.AdDisplay;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.normebex.app.R;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.startapp.sdk.ads.banner.Banner;

import java.util.concurrent.TimeUnit;

import config.ConfigStore;

import app.feed.ui.EntrySearchFragment;

import refresh.RefreshListTask;

import app.ui.dialog.BaseUpdateActivity;

public class EntrySearchActivity extends BaseUpdateActivity {

    /**
     * Set to 0 once in the static initializer at the end of the class.
     */
    public static final int DEFAULT_FLAGS;
    public com.google.android.gms.ads.AdView admobBanner;
    //facebook banner
    public com.facebook.ads.AdView facebookBanner;

    /**
     * Created only for the "ironSource" banner type; onPause destroys it for that type.
     */
    public IronSourceBannerLayout ironSourceBanner;
    public Banner startAppBanner;

    /**
     * Releases whichever banner exists and empties the bottom banner container; banners that were
     * never created are skipped.
     */
    public final void destroyBanners() {
        if (admobBanner != null) admobBanner.destroy();
        if (facebookBanner != null) {
            facebookBanner.destroy();
            // Cleared so a repeated call does not destroy it again.
            facebookBanner = null;
        }

        if (ironSourceBanner != null) IronSource.destroyBanner(ironSourceBanner);

        //remove direct layouts
        final ViewGroup bottomLayout = findViewById(R.id.bannerLayoutBottom);
        if (bottomLayout != null)
            bottomLayout.removeAllViews();
    }

    /**
     * Subscribers get no banner. The network comes from the search-screen config key, and an
     * unknown value loads nothing. Each id falls back to the RemoteConfig default when the
     * screen-specific config value is empty, and tablets get the larger size.
     */
    public final void loadBottomBanner() {
        final Activity activity = this;
        if (!PrefsStore.hasSubscription(activity)) {
            final String adType = ConfigStore.getInstance().getString("default_banner_ads_entry_search");
            switch (adType) {
                case "facebook": {
                    final String bannerId = ConfigStore.getInstance().getString("facebook_banner_id_entry_search");
                    facebookBanner = new com.facebook.ads.AdView(activity,
                            TextUtils.isEmpty(bannerId) ? RemoteConfig.getFacebookBannerId() : bannerId,
                            ActivityHelper.isTablet(activity) ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                    AdDisplay.showFacebookBanner(activity, facebookBanner, true);
                    break;
                }
                case "admob": {
                    admobBanner = new com.google.android.gms.ads.AdView(activity);
                    final String bannerId = ConfigStore.getInstance().getString("admob_banner_id_entry_search");
                    AdDisplay.showAdmobBanner(activity, admobBanner, TextUtils.isEmpty(bannerId) ? RemoteConfig.getAdmobBannerId() : bannerId, true);
                    break;
                }
                case "startIO":
                    //create start.io banner
                    startAppBanner = new Banner(activity);
                    AdDisplay.showStartAppBanner(activity, startAppBanner, true);
                    break;
                case "ironSource": {
                    final String bannerId = ConfigStore.getInstance().getString("ironSource_banner_id_entry_search");
                    final String resolvedId = TextUtils.isEmpty(bannerId) ? RemoteConfig.getIronSourceBannerId() : bannerId;
                    ironSourceBanner = IronSource.createBanner(activity, ActivityHelper.isTablet(activity) ? ISBannerSize.LARGE : ISBannerSize.BANNER);
                    AdDisplay.showIronSourceBanner(activity, ironSourceBanner, resolvedId, true);
                    break;
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // The finishing transition runs after the default back handling.
        ActivityHelper.finishWithTransition(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.setupWindow(this, false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_entry_search);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
            setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // The toolbar shows no title text, so the search view in the menu has the space.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Only a fresh start adds the fragment; after recreation the FragmentManager restores the
        // existing one.
        if (null == savedInstanceState) {

            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Fragment fragment = null;
            final Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                final Bundle bundle = intent.getBundleExtra("i_bundle");
                if (bundle != null) {
                    // A null or empty bundle falls through to a fragment without arguments, so the
                    // fragment is added in every case.
                    if (!bundle.isEmpty()) {
                        fragment = new EntrySearchFragment();
                        fragment.setArguments(bundle);
                    }
                }
            }

            if (null == fragment) {
                fragment = new EntrySearchFragment();
            }
            fragmentTransaction.disallowAddToBackStack();
            fragmentTransaction.add(R.id.content_frame, fragment, null);
            fragmentTransaction.commit();
        }

        // Runs on every creation, including recreation, so the banner is rebuilt each time.
        loadBottomBanner();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        destroyBanners();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        if (admobBanner != null) admobBanner.pause();
        if (startAppBanner != null) startAppBanner.hideBanner();
        // For the ironSource type the banner is destroyed on pause rather than hidden.
        if ("ironSource".equals(ConfigStore.getInstance().getString("default_banner_ads_entry_search")))
            destroyBanners();

        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem menuItem = menu.findItem(R.id.action_search_view);
        // The search view is set up only when the inflated menu has the search item.
        if (menuItem != null)
            ActivityHelper.setupSearchView(this, menuItem);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onRestart() {
        super.onRestart();

        // toMillis from MILLISECONDS returns the same number, so a configured 2000 gives a 2000 ms
        // delay before the refresh task runs.
        long overallDelay = RemoteConfig.getOnShowBannerDelayMillis();
        (new Handler()).postDelayed(new RefreshListTask(this, 5),
                TimeUnit.MILLISECONDS.toMillis(overallDelay));
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (admobBanner != null) admobBanner.resume();
        if (startAppBanner != null) startAppBanner.showBanner();

        // The ironSource SDK gets the resume after the banners are restarted.
        IronSource.onResume(this);
    }

    @Override
    public final Class<?> getHomeActivityClass() {
        // Returns this same class as the home target.
        return EntrySearchActivity.class;
    }

    static {
        DEFAULT_FLAGS = 0;
    }
}
