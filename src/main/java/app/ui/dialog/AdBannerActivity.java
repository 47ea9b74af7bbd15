package app.ui.dialog;

import app.auth.ActivityHelper;
import app.auth.AdDisplay;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;
import app.config.RemoteSettings;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.normebex.app.R;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.startapp.sdk.ads.banner.Banner;

import java.util.concurrent.TimeUnit;

/**
 * Base Activity for entry detail screens that manages AdMob, Facebook, StartAppSDK (StartIO)
 * and ironSource banners and offers a font size option in the menu.
 * The banner provider and ad unit ids are read from remote configuration.
 *
 * <p>Supports multiple banner providers:
 * <ul>
 *   <li>AdMob</li>
 *   <li>Facebook Audience Network</li>
 *   <li>StartAppSDK (StartIO)</li>
 *   <li>ironSource</li>
 * </ul>
 */
public abstract class AdBannerActivity extends BaseUpdateActivity {

    /**
     * Public flag constant with the value 0; nothing in this class reads it.
     */
    public static final int DEFAULT_FLAGS = 0;

    /** AdMob banner view. */
    public AdView adMobBanner;
    /** Facebook banner view. */
    public com.facebook.ads.AdView facebookBanner;
    /** StartAppSDK banner. */
    public Banner startAppBanner;

    /**
     * Fullscreen counterparts of the bottom banners. loadBanner never assigns them, so within this
     * class they stay null unless set from outside.
     */
    public AdView adMobFullscreenBanner;
    public com.facebook.ads.AdView facebookFullscreenBanner;
    public Banner startAppFullscreenBanner;

    /** ironSource banner. */
    public IronSourceBannerLayout ironSourceBanner;
    public IronSourceBannerLayout ironSourceFullscreenBanner;

    /** ActionBar for the activity toolbar. */
    public ActionBar actionBar;

    /**
     * Listener for preference changes, registered while the activity is resumed.
     */
    public final DetailPrefChangeListener prefListener = new DetailPrefChangeListener(this, 0);

    /**
     * Every provider is null-checked, so this can run when nothing was loaded, for example from
     * onDestroy for a subscriber. Only the Facebook reference is cleared to null here.
     */
    public final void destroyBottomBanners() {
        if (adMobBanner != null) adMobBanner.destroy();
        if (facebookBanner != null){
            facebookBanner.destroy();
            facebookBanner = null;
        }
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
        }
        // Emptying the container also detaches banners that have no destroy call here, such as the
        // StartApp one.
        RelativeLayout adContainer = findViewById(R.id.bannerLayoutBottom);
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }

    /**
     * Mirrors destroyBottomBanners for the fullscreen container. The StartApp banner is only
     * dereferenced, with no SDK call.
     */
    public final void destroyFullscreenBanners() {
        if (adMobFullscreenBanner != null) adMobFullscreenBanner.destroy();
        if (facebookFullscreenBanner != null){
            facebookFullscreenBanner.destroy();
            facebookFullscreenBanner = null;
        }
        if (startAppFullscreenBanner != null) {
            startAppFullscreenBanner = null;
        }
        if (ironSourceFullscreenBanner != null) {
            IronSource.destroyBanner(ironSourceFullscreenBanner);
        }
        RelativeLayout adContainer = findViewById(R.id.bannerLayoutFullscreen);
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }

    /**
     * Loads and initializes the banner ad depending on the configured provider:
     * <ul>
     *   <li>"startIO" → StartAppSDK banner</li>
     *   <li>"ironSource" → ironSource banner</li>
     *   <li>"admob" → AdMob banner</li>
     *   <li>"facebook" → Facebook Audience Network banner</li>
     * </ul>
     *
     * <p>If the user is subscribed, banner loading is skipped.</p>
     */
    public final void loadBanner() {
        // Subscribers get no banner, and every banner field stays null. The resume, pause and
        // destroy paths then skip all provider calls except the IronSource lifecycle hooks.
        if (PrefsStore.hasSubscription(this)) return;
        // Exactly one provider is chosen by the remote value. Any value that matches no case,
        // including an empty one, loads no banner.
        switch (RemoteSettings.getInstance().getString("default_banner_ads_entry_detail")) {
            case "startIO":
                startAppBanner = new Banner(this);
                AdDisplay.showStartAppBanner(this, startAppBanner, true);
                break;
            case "ironSource":
                String ironSourceAdId = RemoteSettings.getInstance().getString("ironSource_banner_id_entry_detail");
                // An empty remote id falls back to the built-in default id. The AdMob and Facebook
                // branches follow the same rule.
                ironSourceAdId = TextUtils.isEmpty(ironSourceAdId) ? RemoteConfig.getDefaultIronSourceBannerId() : ironSourceAdId;
                ISBannerSize size = ISBannerSize.BANNER;
                // Large screens get the bigger format: LARGE here, and the 90 dp height for
                // Facebook below.
                if (ActivityHelper.isLargeScreen(this)) {
                    size = ISBannerSize.LARGE;
                }
                ironSourceBanner = IronSource.createBanner(this, size);
                AdDisplay.showIronSourceBanner(this, ironSourceBanner, ironSourceAdId, true);
                break;
            case "admob":
                adMobBanner = new AdView(this);
                String admobAdId = RemoteSettings.getInstance().getString("admob_banner_id_entry_detail");
                admobAdId = TextUtils.isEmpty(admobAdId) ? RemoteConfig.getDefaultAdmobBannerId() : admobAdId;
                AdDisplay.showAdmobBanner(this, adMobBanner, admobAdId, true);
                break;
            case "facebook":
                String fanAdId = RemoteSettings.getInstance().getString("facebook_banner_id_entry_detail");
                fanAdId = TextUtils.isEmpty(fanAdId) ? RemoteConfig.getDefaultFacebookBannerId() : fanAdId;
                AdSize fbSize = AdSize.BANNER_HEIGHT_50;
                if (ActivityHelper.isLargeScreen(this)) {
                    fbSize = AdSize.BANNER_HEIGHT_90;
                }
                // Facebook takes the id and size in its constructor, while AdMob and ironSource
                // pass the id to the show helper.
                facebookBanner = new com.facebook.ads.AdView(this, fanAdId, fbSize);
                AdDisplay.showFacebookBanner(this, facebookBanner, true);
                break;
        }
    }

    /**
     * Called when the activity is starting.
     * Initializes the toolbar, sets up the content layout,
     * and triggers the initial banner load.
     *
     * @param savedInstanceState Previously saved instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadBanner sits inside this check, so a layout id of 0 means no content view, no toolbar
        // setup and no banner.
        if (getContentLayoutId() > 0) {
            setContentView(getContentLayoutId());
            Toolbar mToolbar = findViewById(R.id.toolbar);
            if (mToolbar != null) {
                // AppCompat throws when the window already has an action bar. The failure is
                // swallowed so the theme's bar, if any, stays in use.
                try {
                    super.setSupportActionBar(mToolbar);
                } catch (Exception e) {
                    // the toolbar is optional; failures are ignored
                }
            }

            // This is read after the attempt, so it is the toolbar when installed, otherwise the
            // theme's bar or null.
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
            loadBanner();
        }
    }

    /**
     * Retrieves the layout resource ID for this activity.
     * Must be implemented by subclasses.
     *
     * @return Layout resource ID, or 0 if not defined.
     */
    public abstract int getContentLayoutId();

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_entry_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The listener is unregistered before the banners are destroyed, so no preference callback
        // reaches this activity during teardown.
        PrefsStore.unregisterPrefsListener(this, prefListener);
        destroyBottomBanners();
        destroyFullscreenBanners();
        super.onDestroy();
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem fontSize = menu.findItem(R.id.menu_font_size);
        if (fontSize != null) {
            ActivityHelper.tintMenuItem(this, fontSize);
        }
        final MenuItem shareMenu = menu.findItem(R.id.menu_share);
        if (shareMenu != null) {
            ActivityHelper.tintMenuItem(this, shareMenu);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.menu_font_size) {
            // The stored font size is a numeric string used directly as the checked index. It must
            // parse, or NumberFormatException is thrown, and it must lie within the titles array.
            int current_selected_value = Integer.parseInt(PrefsStore.getEntryDetailFontSize(this));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.pref_title_item_font_size);
            builder.setSingleChoiceItems(getResources().getStringArray(R.array.pref_font_size_titles), current_selected_value, new FontSizeClickListener(this, current_selected_value));
            builder.create().show();
            return true;
        }
        if (id == R.id.menu_share) {
            // Shares the entry or post shown, as the screen's "more" share button does.
            return findViewById(R.id.social_more).performClick();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts a delayed task on restart; the delay comes from {@link RemoteConfig}.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // The remote delay is already in milliseconds, and toMillis leaves it unchanged. A Handler
        // built with no looper binds to the calling thread, which is the main thread in lifecycle
        // callbacks.
        final long ad_delay = RemoteConfig.getAdDelay();
        new Handler().postDelayed(this::reloadBanner, TimeUnit.MILLISECONDS.toMillis(ad_delay));
    }

    /**
     * Registers the preference listener and resumes the banners.
     */
    @Override
    public void onResume() {
        super.onResume();
        PrefsStore.registerPrefsListener(this, prefListener);
        if (adMobBanner != null) {
            adMobBanner.resume();
        }
        if (adMobFullscreenBanner != null) {
            adMobFullscreenBanner.resume();
        }
        if (startAppBanner != null) {
            startAppBanner.showBanner();
        }
        if (startAppFullscreenBanner != null) {
            startAppFullscreenBanner.showBanner();
        }
        // The SDK's resume hook runs on every resume, even when another provider or none is
        // configured.
        IronSource.onResume(this);
    }

    /**
     * Called when the activity becomes partially visible or loses focus.
     * Pauses AdMob banners and hides StartAppSDK banners.
     *
     * <p>When ironSource is the configured banner provider, the bottom
     * banners are destroyed.</p>
     */
    @Override
    public void onPause() {
        if (adMobBanner != null) adMobBanner.pause();
        if (adMobFullscreenBanner != null) {
            adMobFullscreenBanner.pause();
        }
        if (startAppBanner != null) {
            startAppBanner.hideBanner();
        }
        if (startAppFullscreenBanner != null) {
            startAppFullscreenBanner.hideBanner();
        }
        // The provider is reread from remote settings, not inferred from which field is set. A
        // remote change since loadBanner therefore changes this decision.
        if ("ironSource".equals(RemoteSettings.getInstance().getString("default_banner_ads_entry_detail"))) {
            destroyBottomBanners();
        }
        super.onPause();
        // The ironSource pause hook runs after super.onPause, mirroring onResume, where it runs
        // last.
        IronSource.onPause(this);
    }

    /**
     * After a restart: the bottom banner is built again (an ironSource one was destroyed by
     * onPause), unless the activity is going away.
     */
    public final void reloadBanner() {
        if (isFinishing() || isDestroyed()) return;
        destroyBottomBanners();
        loadBanner();
    }

    /** Temporary hide: both banner sets are destroyed and their containers hidden. */
    public final void hideAds() {
        destroyBottomBanners();
        destroyFullscreenBanners();
        setBannerContainersVisibility(View.GONE);
    }

    /** End of a temporary hide: the containers show again; loadBanner fills them. */
    public final void showAds() {
        setBannerContainersVisibility(View.VISIBLE);
    }

    private void setBannerContainersVisibility(int visibility) {
        RelativeLayout bottom = findViewById(R.id.bannerLayoutBottom);
        if (bottom != null) bottom.setVisibility(visibility);
        RelativeLayout fullscreen = findViewById(R.id.bannerLayoutFullscreen);
        if (fullscreen != null) fullscreen.setVisibility(visibility);
    }
}
