/*
 * Routes shared-preference changes, which serve here as events, to one of four screens chosen by
 * kind: the web view activity, the fullscreen YouTube player, the mic tabs fragment and, for any
 * other value, the saved posts fragment. Each case casts target, drops keys outside its own list,
 * and then either acts at once or posts a task to the main-thread Handler. Interstitial events
 * drive a pending-action flow. A screen stores what the user asked for and shows an interstitial.
 * The closed event then opens the stored link, download, menu item, post or action. Fragment
 * targets are checked for being attached before any key is handled.
 */
package app.ui.dialog;

import app.auth.ActivityHelper;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.normebex.app.ui.activities.MyWebViewActivity;
import com.normebex.app.ui.activities.youtube.YoutubePlayerFsActivity;

import app.ads.MicTabsFragment;
import app.bannertask.ShowBannerTask;
import app.listing.ShowListTask;
import mubposts.MubPostSavedFragment;
import app.webbanner.ShowWebBannerTask;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * A {@link SharedPreferences.OnSharedPreferenceChangeListener} implementation
 * shared by several screens; {@code kind} selects the type of the target.
 *
 * <p>For {@link MyWebViewActivity} it listens for changes in the following keys:
 * <ul>
 *   <li>{@code is_temporary_hide_ad}: Toggles temporary ad hiding or re-showing.</li>
 *   <li>{@code on_interstitial_ad_opened}: Stops or blanks the WebView while an interstitial ad is shown.</li>
 *   <li>{@code on_interstitial_ad_closed}: Handles interstitial ad closure and opens a pending link
 *       or download URL, if any.</li>
 *   <li>{@code on_interstitial_ad_failed}: Restores the activity after an ad failure.</li>
 * </ul>
 */
public final class WebPrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Screen the events act on; its class must match kind, or the cast throws ClassCastException
     * on the first change.
     */
    public final Object target;
    /**
     * 0 is MyWebViewActivity, 1 YoutubePlayerFsActivity and 2 MicTabsFragment; any other value
     * means MubPostSavedFragment.
     */
    public final int kind;

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences p1, String key) {
        switch (kind) {
            case 0:
                MyWebViewActivity webActivity = (MyWebViewActivity) target;
                // This test also returns early on a null key, so the string switch never receives
                // null.
                if (!Arrays.asList("is_temporary_hide_ad", "on_interstitial_ad_opened", "on_interstitial_ad_closed", "on_interstitial_ad_failed").contains(key))
                    return;
                switch (key) {
                    case "is_temporary_hide_ad":
                        // When hiding is on, both banners are destroyed and ShowWebBannerTask with
                        // code 1 is posted. When hiding is off, resetBanners runs and ShowListTask
                        // with code 3 follows after the ad delay.
                        if (PrefsStore.isTemporaryHideAd(webActivity)) {
                            webActivity.destroyBottomBanner();
                            webActivity.destroyFullscreenBanner();
                            final boolean hasFanAd = webActivity.hasFanAd();
                            final long ad_delay = RemoteConfig.getAdDelay();
                            // hasFanAd is read before posting and picks the delay. With an ad
                            // delay of 3000, the task runs after 3000 ms if it is true, or on the
                            // next main-loop turn if it is false.
                            new Handler(Looper.getMainLooper()).postDelayed(new ShowWebBannerTask(webActivity, 1), hasFanAd ? TimeUnit.MILLISECONDS.toMillis(ad_delay) : 0L);
                        } else {
                            webActivity.resetBanners();
                            final long ad_delay = RemoteConfig.getAdDelay();
                            new Handler(Looper.getMainLooper()).postDelayed(new ShowListTask(webActivity, 3), TimeUnit.MILLISECONDS.toMillis(ad_delay));
                        }
                        break;
                    case "on_interstitial_ad_opened":
                        WebView webView = webActivity.webView;
                        if (webView != null) {
                            // bottomProgressBar picks the reaction: true replaces the page with
                            // about:blank, while false only stops the current load and keeps the
                            // page.
                            if (webActivity.bottomProgressBar) {
                                webView.loadUrl("about:blank");
                            } else {
                                webView.stopLoading();
                            }
                        }
                        break;
                    case "on_interstitial_ad_closed":
                        // With bottomProgressBar set, only ShowBannerTask with code 1 runs, 50 ms
                        // later; the pending link and download are left untouched in this branch.
                        if (webActivity.bottomProgressBar) {
                            new Handler(Looper.getMainLooper()).postDelayed(new ShowBannerTask(webActivity, 1), TimeUnit.MILLISECONDS.toMillis(50));
                        } else {
                            webActivity.restoreAfterInterstitial(webActivity);
                            // A pending link takes priority over a pending download. Only one of
                            // them is handled per close event.
                            if (!TextUtils.isEmpty(webActivity.pendingLink)) {
                                String link = webActivity.pendingLink;
                                // If another interstitial is due, the link stays pending and the
                                // next closed event returns here. Otherwise the link is opened and
                                // cleared, so it is not opened again.
                                if (webActivity.shouldShowInterstitial()) {
                                    webActivity.pendingLink = link;
                                    webActivity.showInterstitial(webActivity);
                                } else {
                                    ActivityHelper.openUrl(webActivity, link);
                                    webActivity.pendingLink = null;
                                }
                            } else if (!TextUtils.isEmpty(webActivity.pendingDownloadUrl)) {
                                // Cleared after opening, so a later close with nothing pending
                                // falls through to resumePage.
                                ActivityHelper.openUrl(webActivity, webActivity.pendingDownloadUrl);
                                webActivity.pendingDownloadUrl = null;
                            } else {
                                // With nothing pending, the page resumes with the argument true.
                                webActivity.resumePage(true);
                            }
                        }
                        break;
                    case "on_interstitial_ad_failed":
                        // A failure only restores the activity; a pending link or download is not
                        // opened here.
                        webActivity.restoreAfterInterstitial(webActivity);
                        break;
                }
                break;
            case 1:
                YoutubePlayerFsActivity youTubeReaderFsActivity = (YoutubePlayerFsActivity) target;
                if (!Arrays.asList("on_interstitial_ad_closed", "on_interstitial_ad_failed").contains(key))
                    return;
                switch (key) {
                    case "on_interstitial_ad_closed":
                        // The pending action runs 50 ms after the close, and only when
                        // pendingAction is set.
                        if (youTubeReaderFsActivity.pendingAction) {
                            new Handler(Looper.getMainLooper()).postDelayed(youTubeReaderFsActivity::runPendingAction, TimeUnit.MILLISECONDS.toMillis(50));
                        }
                        break;
                    case "on_interstitial_ad_failed":
                        // A failure only records a flag; the pending action is not run.
                        youTubeReaderFsActivity.interstitialFailed = true;
                        break;
                }
                break;
            case 2:
                MicTabsFragment mFragment = (MicTabsFragment) target;
                // Events reaching a fragment that is not attached are dropped, so requireActivity
                // and the fragment's views are not used without a host.
                if (!mFragment.isAdded() || mFragment.isDetached() || mFragment.isRemoving())
                    return;
                String[] mListTypes = {"module_mic_json_version", "has_saved_mic", "on_interstitial_ad_closed"};
                if (Arrays.asList(mListTypes).contains(key)) {
                    switch (key) {
                        case "module_mic_json_version":
                            // A changed module JSON version makes the fragment reload its data.
                            mFragment.reloadModuleData();
                            break;
                        case "on_interstitial_ad_closed":
                            if (mFragment.pendingMenuItem != null) {
                                // pendingMenuItem is read again when the zero-delay task runs,
                                // after this callback has returned.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> mFragment.openSearchOrFavorites(mFragment.pendingMenuItem), TimeUnit.MILLISECONDS.toMillis(0));
                            }
                            break;
                        case "has_saved_mic":
                            // Rebuilding the options menu lets its items follow the new saved
                            // state.
                            mFragment.requireActivity().invalidateOptionsMenu();
                            break;
                    }
                }
                break;
            default:
                MubPostSavedFragment pFragment = (MubPostSavedFragment) target;
                // Same attachment guard, protecting recyclerView and requireContext below.
                if (!pFragment.isAdded() || pFragment.isDetached() || pFragment.isRemoving())
                    return;
                String[] mListBTypes = {"pref_toolbar_clicked", "on_interstitial_ad_closed"};
                if (Arrays.asList(mListBTypes).contains(key)) {
                    switch (key) {
                        case "pref_toolbar_clicked":
                            if (pFragment.recyclerView != null) {
                                pFragment.recyclerView.smoothScrollToPosition(0);
                            }
                            break;
                        case "on_interstitial_ad_closed":
                            if (pFragment.pendingBundle != null && !pFragment.pendingBundle.isEmpty()) {
                                // The premium flag is stored first; openPost then receives
                                // pendingBundle as it stands when the task runs.
                                PrefsStore.setHasPremium(pFragment.requireContext(), true);
                                new Handler(Looper.getMainLooper()).postDelayed(() -> pFragment.openPost(pFragment.pendingBundle), TimeUnit.MILLISECONDS.toMillis(0));
                            }
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Creates a listener for the given target; {@code kind} selects the type of the target.
     */
    public WebPrefChangeListener(Object target, int kind) {
        // Both fields are only assigned here; the type of target is checked only by the cast on
        // the first change.
        this.kind = kind;
        this.target = target;
    }
}
