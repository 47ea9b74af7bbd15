/*
 * Reacts to the preference keys the ad helpers write and applies each one to the module web view
 * that owns this listener. The interstitial keys pause or resume its page and then settle what
 * waited for the ad. The hide-ad key removes both banners or builds them again. The listener must
 * be registered on the preferences those helpers write. It does nothing once the screen is
 * finishing or destroyed.
 */
package base;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.auth.ActivityHelper;

import com.normebex.app.ui.activities.modules.ModuleWebViewActivity;

/**
 * Preference listener of the module web view (kind 0), for the signals the ad helpers write:
 * while an interstitial is open the page is paused; once it is closed (or could not be shown) the
 * screen goes on with what waited for it: an external URL opens in the browser, a back press
 * leaves the screen, else the page resumes and the next interstitial is loaded. When ads are
 * hidden for a while the banners go, and they come back afterwards.
 */
public final class ActivityEventListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final Object target;
    public final int kind;

    public ActivityEventListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Newer Android versions pass a null key when the preferences are cleared, and a switch on
        // a null String would throw NullPointerException.
        if (key == null) return;
        // kind 0 (the only one)
        ModuleWebViewActivity activity = (ModuleWebViewActivity) target;
        // Changes that arrive after the screen has ended are dropped, so no view or ad is touched
        // on a dead activity.
        if (activity.isDestroyed() || activity.isFinishing()) return;
        switch (key) {
            case "on_interstitial_ad_opened":
                if (activity.webView != null) activity.webView.onPause();
                break;
            case "on_interstitial_ad_closed":
            case "on_interstitial_ad_failed":
                if (activity.webView != null) activity.webView.onResume();
                if (!TextUtils.isEmpty(activity.pendingUrl)) {
                    String url = activity.pendingUrl;
                    // Cleared before opening, so a later close or failure signal does not open the
                    // same URL again.
                    activity.pendingUrl = null;
                    ActivityHelper.openUrl(activity, url);
                } else if (activity.backPressed) {
                    activity.finish();
                    ActivityHelper.applyExitAnimation(activity);
                    // The return skips loading another interstitial for a screen that is leaving.
                    return;
                }
                // Reached after a pending URL was opened, or when no back press was waiting, so
                // the next interstitial is ready for the next attempt.
                activity.loadInterstitialAd(activity.getInterstitialAdKey());
                break;
            case "is_temporary_hide_ad":
                if (activity.adsDisabled()) {
                    activity.destroyBanners();
                } else {
                    String top = activity.getTopBannerKey();
                    // Each banner shows only if its remote value names a known network; otherwise
                    // showBanner hides that container.
                    activity.showTopBanner(top, BaseActivity.isAdConfigEnabled(top));
                    String bottom = activity.getBottomBannerKey();
                    activity.showBottomBanner(bottom, BaseActivity.isAdConfigEnabled(bottom));
                }
                break;
            default:
                break;
        }
    }
}
