/*
 * Routes shared-preference changes, which serve here as one-shot events, to one of six screens.
 * The kind value given at construction decides which screen class target is cast to and which keys
 * it reacts to; every other key is dropped. Some reactions happen at once, such as recreating,
 * scrolling to the top or setting a flag. Others are posted to the main-thread Handler: after
 * RemoteConfig.getAdDelay() when ads come back, or with zero delay when a pending item is opened
 * after an interstitial closes. Fragment targets of kinds 1, 3 and the default are checked for
 * being added, not detached and not removing before any key is handled.
 */
package app.ui.dialog;

import app.auth.PrefsStore;
import app.auth.RemoteConfig;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.normebex.app.ui.activities.MyMainActivity;

import app.adrefresh.RefreshAdTask;
import app.ads.SearchFragment;
import app.feed.ui.EntryListFragment;
import app.home.NativeAdFragment;
import fragments.NativeAdListFragment;
import app.muv.ui.MuvRecentPostsFragment;
import app.refresh.RefreshListTask;
import app.scroll.ScrollListTask;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Implements {@link SharedPreferences.OnSharedPreferenceChangeListener} to handle
 * key preference updates dynamically.
 *
 * <p>This listener reacts to changes such as:
 * <ul>
 *     <li>Theme changes</li>
 *     <li>Menu refresh settings</li>
 *     <li>Temporary ad hiding</li>
 *     <li>Interstitial ad open/close events</li>
 *     <li>Toolbar clicks and native ad refresh requests</li>
 * </ul>
 */
public final class PrefChangeListener2 implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Screen the events act on. Its runtime class must match kind, or the cast in
     * onSharedPreferenceChanged throws ClassCastException on the first change that arrives.
     */
    public final Object target;
    /**
     * 0 is MyMainActivity, 1 EntryListFragment, 2 NativeAdFragment, 3 SearchFragment and 4
     * NativeAdListFragment; any other value means MuvRecentPostsFragment.
     */
    public final int kind;

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        switch (kind) {
            case 0:
                MyMainActivity mainActivity = (MyMainActivity) target;
                // The membership test also returns early on a null key, which Android can pass
                // when preferences are cleared, before the string switch below would throw
                // NullPointerException on it.
                if (!Arrays.asList("theme_app", "menu_refresh", "on_interstitial_ad_opened", "is_temporary_hide_ad").contains(key)) return;
                switch (key) {
                    case "theme_app":
                        // A theme change takes effect only through recreate, which rebuilds the
                        // activity and its views with the new theme.
                        mainActivity.recreate();
                        break;
                    case "is_temporary_hide_ad":
                        // The flag is read back from PrefsStore, so the branch follows the stored
                        // state after the change: true destroys both banner sets now, false
                        // reloads them later.
                        if (PrefsStore.isTemporaryHideAd(mainActivity)) {
                            mainActivity.destroyFullscreenBanners();
                            mainActivity.destroyBottomBanners();
                        } else {
                            long ad_delay = RemoteConfig.getAdDelay();
                            // Example: with an ad delay of 2000, the top banner and then the
                            // bottom banner start loading 2000 ms after the flag clears. toMillis
                            // on a millisecond value returns it unchanged.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> { mainActivity.loadTopBanner(); mainActivity.loadBottomBanner(); }, TimeUnit.MILLISECONDS.toMillis(ad_delay));
                        }
                        break;
                    case "on_interstitial_ad_opened":
                        // Only sets a flag that the activity reads itself; nothing is loaded or
                        // shown here.
                        mainActivity.skipNextRestartAd = true;
                        break;
                    case "menu_refresh":
                        mainActivity.refreshMenu();
                        break;
                }
                break;
            case 1:
                EntryListFragment listFragment = (EntryListFragment) target;
                // Events reaching a fragment that is not attached are dropped, so entryList and
                // openEntry are never touched without a live view.
                if (!listFragment.isAdded() || listFragment.isDetached() || listFragment.isRemoving()) return;
                String[] mListTypes = {"pref_toolbar_clicked", "scroll_entry_list_to_top", "on_interstitial_ad_opened", "on_interstitial_ad_closed"};
                if (Arrays.asList(mListTypes).contains(key)) {
                    switch (key) {
                        case "pref_toolbar_clicked":
                        // Both keys share one action, scrolling to the first row, which is skipped
                        // while entryList is null.
                        case "scroll_entry_list_to_top":
                            RecyclerView r1 = listFragment.entryList;
                            if (r1 != null) {
                                r1.smoothScrollToPosition(0);
                            }
                            break;
                        case "on_interstitial_ad_closed":
                            if (listFragment.pendingBundle != null && !listFragment.pendingBundle.isEmpty()) {
                                // The lambda reads pendingBundle when it runs, not when it is
                                // posted. The zero delay still defers opening until the current
                                // preference dispatch has returned.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> listFragment.openEntry(listFragment.pendingBundle), TimeUnit.MILLISECONDS.toMillis(0));
                            }
                            break;
                        case "on_interstitial_ad_opened":
                            // Only the opened event sets this flag; the closed event leaves it
                            // unchanged.
                            listFragment.interstitialShown = true;
                            break;
                    }
                }
                break;
            case 2:
                NativeAdFragment nativeAdFragment = (NativeAdFragment) target;
                if (!Arrays.asList("is_temporary_hide_ad", "refresh_native_ad").contains(key)) return;
                switch (key) {
                    case "is_temporary_hide_ad":
                        // requireContext needs the fragment to be attached when the change
                        // arrives.
                        if (PrefsStore.isTemporaryHideAd(nativeAdFragment.requireContext())) {
                            nativeAdFragment.notifyInterstitialAdFailed();
                        } else {
                            final long ad_delay = RemoteConfig.getAdDelay();
                            // The method reference is bound now, but loadNativeAd runs only after
                            // the ad delay, for example 1500 ms later for a delay of 1500.
                            new Handler(Looper.getMainLooper()).postDelayed(nativeAdFragment::loadNativeAd, TimeUnit.MILLISECONDS.toMillis(ad_delay));
                        }
                        break;
                    case "refresh_native_ad":
                        // A refresh request is answered by notifyInterstitialAdOpened, not by a
                        // direct load call.
                        nativeAdFragment.notifyInterstitialAdOpened();
                        break;
                }
                break;
            case 3:
                SearchFragment searchFragment = (SearchFragment) target;
                // Same attachment guard as the entry list, protecting recyclerView and
                // requireContext below.
                if (!searchFragment.isAdded() || searchFragment.isDetached() || searchFragment.isRemoving()) return;
                String[] mSearchTypes = {"pref_toolbar_clicked", "on_interstitial_ad_closed"};
                if (Arrays.asList(mSearchTypes).contains(key)) {
                    switch (key) {
                        case "pref_toolbar_clicked":
                            if (searchFragment.recyclerView != null) {
                                searchFragment.recyclerView.smoothScrollToPosition(0);
                            }
                            break;
                        case "on_interstitial_ad_closed":
                            if (searchFragment.pendingBundle != null && !searchFragment.pendingBundle.isEmpty()) {
                                // The premium flag is stored as true first. RefreshListTask with
                                // code 7 then runs on the main thread after this callback returns.
                                PrefsStore.setHasPremium(searchFragment.requireContext(), true);
                                new Handler(Looper.getMainLooper()).postDelayed(new RefreshListTask(searchFragment, 7), TimeUnit.MILLISECONDS.toMillis(0));
                            }
                            break;
                    }
                }
                break;
            case 4:
                NativeAdListFragment nativeAdListFragment = (NativeAdListFragment) target;
                // Same key set as the native ad fragment, with no attachment check before
                // requireContext.
                if (!Arrays.asList("is_temporary_hide_ad", "refresh_native_ad").contains(key)) return;
                switch (key) {
                    case "is_temporary_hide_ad":
                        if (PrefsStore.isTemporaryHideAd(nativeAdListFragment.requireContext())) {
                            nativeAdListFragment.notifyInterstitialAdFailed();
                        } else {
                            final long ad_delay = RemoteConfig.getAdDelay();
                            // RefreshAdTask with code 6 is posted after the ad delay, so the
                            // list's native ads return only once hiding has ended.
                            new Handler(Looper.getMainLooper()).postDelayed(new RefreshAdTask(nativeAdListFragment, 6), TimeUnit.MILLISECONDS.toMillis(ad_delay));
                        }
                        break;
                    case "refresh_native_ad":
                        nativeAdListFragment.notifyInterstitialAdOpened();
                        break;
                }
                break;
            default:
                MuvRecentPostsFragment muvRecentPostsFragment = (MuvRecentPostsFragment) target;
                // Any kind other than 0 to 4 lands here, so an unexpected kind casts target to
                // MuvRecentPostsFragment.
                if (!muvRecentPostsFragment.isAdded() || muvRecentPostsFragment.isDetached() || muvRecentPostsFragment.isRemoving()) return;
                String[] mMuvTypes = {"pref_toolbar_clicked", "on_interstitial_ad_closed"};
                if (Arrays.asList(mMuvTypes).contains(key)) {
                    switch (key) {
                        case "pref_toolbar_clicked":
                            if (muvRecentPostsFragment.recyclerView != null) {
                                muvRecentPostsFragment.recyclerView.smoothScrollToPosition(0);
                            }
                            break;
                        case "on_interstitial_ad_closed":
                            // This screen keeps its pending item in pendingPostBundle.
                            // ScrollListTask with code 10 runs after the premium flag is stored.
                            if (muvRecentPostsFragment.pendingPostBundle != null && !muvRecentPostsFragment.pendingPostBundle.isEmpty()) {
                                PrefsStore.setHasPremium(muvRecentPostsFragment.requireContext(), true);
                                new Handler(Looper.getMainLooper()).postDelayed(new ScrollListTask(muvRecentPostsFragment, 10), TimeUnit.MILLISECONDS.toMillis(0));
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
    public PrefChangeListener2(Object target, int kind) {
        // Both fields are only assigned here; the type of target is not checked until the first
        // preference change.
        this.kind = kind;
        this.target = target;
    }
}
