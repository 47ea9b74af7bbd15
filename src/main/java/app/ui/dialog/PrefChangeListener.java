/*
 * Shared-preferences listener that routes change events to one of four owners picked by kind,
 * using preference keys as signals between ad components and screens. Kind 0 hides or shows a
 * banner activity's ads around the temporary ad-hide flag. Kind 1 does the same for list
 * activities and resumes them after an interstitial closes. Kind 2 refreshes or resets a post
 * detail fragment after native ad events. Any other kind drives a post list fragment's toolbar
 * scroll and post-interstitial work. Delayed work is posted to the main looper, and a target that
 * does not match its kind fails the cast.
 */
package app.ui.dialog;

import actions.IndexedRunnable;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;
import app.base.PostDetailBaseFragment;

import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.ui.view.ExpandableTextView;

import app.ads.PostListFragment;
import base.BaseListActivity;
import tasks.IndexedTask;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public final class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int kind;
    public final Object target;

    public PrefChangeListener(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences sp, final String key) {
        switch (kind) {
            case 0: {
                final AdBannerActivity activity = (AdBannerActivity) target;
                // The list holds only this key, so both tests come down to key equality; other
                // keys do nothing.
                if (Arrays.asList(new String[] { "is_temporary_hide_ad" }).contains(key)
                        && "is_temporary_hide_ad".equals(key)) {
                    if (PrefsStore.isAdTemporarilyHidden(activity)) {
                        activity.hideAds();
                        // IronSource banners wait the remote reload delay before IndexedRunnable
                        // task 6 runs; other networks run it at once.
                        final boolean isIronSource = "ironSource".equals(
                                FirebaseRemoteConfig.getInstance().getString("default_banner_ads_fullscreen_feeds"));
                        final long delay = RemoteConfig.getAdReloadDelay();
                        // The delay is already in milliseconds, so toMillis returns it unchanged:
                        // 3000 stays 3000.
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new IndexedRunnable(activity, 6),
                                        isIronSource ? TimeUnit.MILLISECONDS.toMillis(delay) : 0L);
                    } else {
                        // Ads are shown at once, but the banner reload waits for the configured
                        // delay.
                        activity.showAds();
                        final long delay = RemoteConfig.getAdReloadDelay();
                        new Handler(Looper.getMainLooper())
                                .postDelayed(activity::loadBanner,
                                        TimeUnit.MILLISECONDS.toMillis(delay));
                    }
                }
                break;
            }
            case 1: {
                final BaseListActivity activity = (BaseListActivity) target;
                // Only the two listed keys are handled; any other key, including null, is ignored.
                if (Arrays.asList(new String[] { "on_interstitial_ad_closed", "is_temporary_hide_ad" }).contains(key)) {
                    if (!key.equals("is_temporary_hide_ad")) {
                        // Resumes only when the activity is waiting on an interstitial, after a 50
                        // ms delay.
                        if (key.equals("on_interstitial_ad_closed") && activity.waitingForInterstitial) {
                            new Handler(Looper.getMainLooper())
                                    .postDelayed(activity::onInterstitialClosed, TimeUnit.MILLISECONDS.toMillis(50L));
                        }
                    } else if (PrefsStore.isAdTemporarilyHidden(activity)) {
                        activity.hideAds();
                    } else {
                        // Clearing the flag only schedules loadBanner after the remote delay.
                        final long delay = RemoteConfig.getAdReloadDelay();
                        new Handler(Looper.getMainLooper())
                                .postDelayed(activity::loadBanner,
                                        TimeUnit.MILLISECONDS.toMillis(delay));
                    }
                }
                break;
            }
            case 2: {
                final PostDetailBaseFragment fragment = (PostDetailBaseFragment) target;
                if (Arrays.asList(new String[] { "refresh_native_ad", "on_native_ad_loaded",
                        "module_detail_content_refresh" }).contains(key)) {
                    // The contains check above already excludes a null key, which a string switch
                    // would reject with NullPointerException.
                    switch (key) {
                        case "refresh_native_ad":
                            // Marks that the next native ad load should reset the view.
                            fragment.refreshNativeAd = true;
                            break;
                        case "on_native_ad_loaded":
                            // Only a load that follows a refresh request resets the screen;
                            // clearing the flag stops later loads from doing so.
                            if (fragment.refreshNativeAd) {
                                fragment.refreshNativeAd = false;
                                // scroll back to the top
                                final NestedScrollView scrollView = fragment.scrollView;
                                if (scrollView != null) {
                                    // Scrolling by the negated offsets lands at 0,0; at scrollY
                                    // 800 it scrolls by -800.
                                    scrollView.smoothScrollBy(-scrollView.getScrollX(), -scrollView.getScrollY());
                                }
                                final ExpandableTextView textView = fragment.expandableTextView;
                                // The arrow's rotation is reset along with the collapse so it
                                // matches the collapsed text.
                                if (textView != null && textView.expanded) {
                                    textView.collapse();
                                    final View expandArrow = fragment.expandArrow;
                                    if (expandArrow != null) {
                                        expandArrow.setRotation(0.0F);
                                    }
                                }
                            }
                            break;
                        case "module_detail_content_refresh":
                            fragment.refreshContent();
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            default: {
                final PostListFragment fragment = (PostListFragment) target;
                final String[] keys = { "pref_toolbar_clicked", "on_interstitial_ad_closed" };
                // Events are ignored unless the fragment is attached and not being removed, since
                // requireContext below would throw otherwise.
                if (fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving() && Arrays.asList(keys).contains(key)) {
                    if (!key.equals("pref_toolbar_clicked")) {
                        if (key.equals("on_interstitial_ad_closed")) {
                            final BaseBundle extras = fragment.pendingBundle;
                            // Only a non-empty pending bundle sets the premium flag and posts
                            // IndexedTask 12 for the next main-loop turn with a 0 ms delay.
                            if (extras != null && !extras.isEmpty()) {
                                PrefsStore.setHasPremium(fragment.requireContext(), true);
                                new Handler(Looper.getMainLooper())
                                        .postDelayed(new IndexedTask(fragment, 12), TimeUnit.MILLISECONDS.toMillis(0L));
                            }
                        }
                    } else {
                        final RecyclerView recyclerView = fragment.recyclerView;
                        if (recyclerView != null) {
                            // A toolbar tap scrolls the list back to the first item.
                            recyclerView.smoothScrollToPosition(0);
                        }
                    }
                }
                break;
            }
        }
    }
}
