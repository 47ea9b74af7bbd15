/*
 * Reacts to shared-preference changes for one fragment, with kind choosing which fragment type
 * target is cast to and which keys matter: 0 is RelatedPostsFragment, 1 is MavRecentFragment, 2 is
 * SearchFragment, 3 is MicPostListFragment, and any other value is MicPostFragment. Each branch
 * first checks the key against a fixed two-key list, so a null or unrelated key returns without
 * effect. It then either acts on the fragment directly or posts a task to the main looper. A
 * target whose class doesn't match kind throws ClassCastException on the first change.
 */
package app.home;

import app.ads.MicPostListFragment;
import app.auth.AdConfig;
import app.auth.AdHelper;
import app.base.BaseFragment;
import fragments.MicPostFragment;
import app.tasks.DeferredTask;
import app.tasks.ShowListTask;

import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public final class PrefChangeDispatcher implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Selects the switch branch and is fixed for the listener's life.
     */
    public final int kind;
    public final BaseFragment target;

    public PrefChangeDispatcher(BaseFragment t, int kind) {
        this.kind = kind;
        this.target = t;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
        switch (kind) {
            case 0:
                RelatedPostsFragment relatedPostsFragment = (RelatedPostsFragment) target;
                int i = RelatedPostsFragment.ZERO_FLAG;
                relatedPostsFragment.getClass();
                // List.contains compares with equals, so a null key gives false and never reaches
                // the string switch below, which would throw on null.
                if (Arrays.asList(new String[]{"is_temporary_hide_ad", "refresh_native_ad"}).contains(key)) {
                    // This never throws here, because the list check has already rejected null.
                    key.getClass();
                    switch (key) {
                        case "is_temporary_hide_ad":
                            // When ads are temporarily hidden, the banners are torn down.
                            // Otherwise a DeferredTask is posted after the configured banner
                            // delay. toMillis on a MILLISECONDS unit returns its argument, so a
                            // configured 1500 gives a 1500 ms delay.
                            boolean temporaryHideAd = AdHelper.isTemporaryHideAd(relatedPostsFragment.requireContext());
                            if (temporaryHideAd) {
                                relatedPostsFragment.destroyBanners();
                                return;
                            }
                            new Handler(Looper.getMainLooper()).postDelayed(new DeferredTask(relatedPostsFragment, 9), TimeUnit.MILLISECONDS.toMillis(AdConfig.getOnShowBannerDelayMillis()));
                            return;
                        case "refresh_native_ad":
                            // loadNativeAd itself drops the ad instead of loading when the
                            // fragment is not added, is removing, or has a subscription.
                            relatedPostsFragment.loadNativeAd();
                            return;
                        default:
                            return;
                    }
                }
                return;
            case 1:
                final MavRecentFragment homePostsFragment = (MavRecentFragment) target;
                // Events reaching a fragment that is not added or is being removed are dropped, as
                // are keys outside the two handled here.
                if (!homePostsFragment.isAdded() || homePostsFragment.isRemoving() || !Arrays.asList(new String[]{"pref_toolbar_clicked", "on_interstitial_ad_closed"}).contains(key)) {
                    return;
                }
                key.getClass();
                switch (key) {
                    case "on_interstitial_ad_closed":
                        // The event acts only when a non-empty pendingBundle is waiting. It then
                        // sets the premium flag to true and posts a ShowListTask with zero delay,
                        // which runs on a later pass of the main loop rather than inside this
                        // callback.
                        final BaseBundle poll = homePostsFragment.pendingBundle;
                        if (poll != null && !poll.isEmpty()) {
                            AdHelper.setHasPremium(homePostsFragment.requireContext(), true);
                            new Handler(Looper.getMainLooper()).postDelayed(new ShowListTask(homePostsFragment, 6), TimeUnit.MILLISECONDS.toMillis(0L));
                            return;
                        }
                        return;
                    case "pref_toolbar_clicked":
                        // Scrolling to the top is skipped when recyclerView is null.
                        RecyclerView recyclerView = homePostsFragment.recyclerView;
                        if (recyclerView != null) {
                            recyclerView.smoothScrollToPosition(0);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 2:
                final SearchFragment categoryPostsFragment = (SearchFragment) target;
                // The fragment must be added, not detached and not removing, and the key must be
                // one of the two handled.
                if (categoryPostsFragment.isAdded() && !categoryPostsFragment.isDetached() && !categoryPostsFragment.isRemoving() && Arrays.asList(new String[]{"on_interstitial_ad_failed", "on_interstitial_ad_closed"}).contains(key)) {
                    key.getClass();
                    switch (key) {
                        case "on_interstitial_ad_closed":
                            final BaseBundle poll2 = categoryPostsFragment.pendingBundle;
                            if (poll2 != null && !poll2.isEmpty()) {
                                AdHelper.setHasPremium(categoryPostsFragment.requireContext(), true);
                                new Handler(Looper.getMainLooper()).postDelayed(new ShowListTask(categoryPostsFragment, 8), TimeUnit.MILLISECONDS.toMillis(0L));
                                return;
                            }
                            return;
                        case "on_interstitial_ad_failed":
                            // A failed interstitial only records the flag on the fragment. Nothing
                            // is posted.
                            categoryPostsFragment.interstitialFailed = true;
                            return;
                        default:
                            return;
                    }
                }
                return;
            case 3:
                final MicPostListFragment micPostListFragment = (MicPostListFragment) target;
                int i4 = MicPostListFragment.INITIAL_OFFSET;
                if (!micPostListFragment.isAdded() || micPostListFragment.isDetached() || micPostListFragment.isRemoving() || !Arrays.asList(new String[]{"pref_toolbar_clicked", "on_interstitial_ad_closed"}).contains(key)) {
                    return;
                }
                key.getClass();
                switch (key) {
                    case "on_interstitial_ad_closed":
                        // Same flow as kind 1, but it reads pendingArgs and posts a DeferredTask
                        // with code 11.
                        final BaseBundle poll3 = micPostListFragment.pendingArgs;
                        if (poll3 != null && !poll3.isEmpty()) {
                            AdHelper.setHasPremium(micPostListFragment.requireContext(), true);
                            new Handler(Looper.getMainLooper()).postDelayed(new DeferredTask(micPostListFragment, 11), TimeUnit.MILLISECONDS.toMillis(0L));
                            return;
                        }
                        return;
                    case "pref_toolbar_clicked":
                        RecyclerView recyclerView2 = micPostListFragment.recyclerView;
                        if (recyclerView2 != null) {
                            recyclerView2.smoothScrollToPosition(0);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            default:
                // Any kind other than 0 to 3 lands here. It mirrors kind 0 but uses ShowListTask
                // with code 11 for the delayed banner step.
                MicPostFragment micPostFragment = (MicPostFragment) target;
                int i5 = MicPostFragment.ZERO_FLAG;
                micPostFragment.getClass();
                if (Arrays.asList(new String[]{"is_temporary_hide_ad", "refresh_native_ad"}).contains(key)) {
                    key.getClass();
                    switch (key) {
                        case "is_temporary_hide_ad":
                            boolean temporaryHideAd2 = AdHelper.isTemporaryHideAd(micPostFragment.requireContext());
                            if (temporaryHideAd2) {
                                micPostFragment.destroyBanners();
                                return;
                            }
                            new Handler(Looper.getMainLooper()).postDelayed(new ShowListTask(micPostFragment, 11), TimeUnit.MILLISECONDS.toMillis(AdConfig.getOnShowBannerDelayMillis()));
                            return;
                        case "refresh_native_ad":
                            micPostFragment.loadNativeAd();
                            return;
                        default:
                            return;
                    }
                }
                return;
        }
    }
}
