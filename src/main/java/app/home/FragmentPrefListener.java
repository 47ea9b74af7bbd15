/*
 * Reacts to shared-preference changes for one of four fragment types, chosen by the kind code
 * given at construction: 0 for TabsFragment, 1 for MavListFragment, 2 for MuvTabsFragment, and any
 * other value for PostSearchFragment. Each branch casts the owner to its expected type. It drops
 * the event unless the fragment is still added, attached and not being removed, and unless the key
 * is one that branch watches. It then maps the key to a UI action: reloading tabs, rebuilding the
 * options menu, scrolling to the top, or posting a follow-up task to the main looper. The kind and
 * the owner's real class must agree, or the cast throws ClassCastException.
 */
package app.home;

import app.auth.PrefsStore;
import app.display.ShowBannerTask;
import app.muv.ui.MuvTabsFragment;
import app.muv.ui.PostSearchFragment;
import app.tasks.ShowListTaskHolder;
import app.web.ShowWebBannerTask;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public final class FragmentPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Fragment whose UI is updated; it is cast to the type implied by kind on every callback.
     */
    public final Fragment owner;
    public final int kind;

    public FragmentPrefListener(int kind, Fragment owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        int kind = this.kind;
        Fragment owner = this.owner;
        switch (kind) {
            case 0:
                {
                    TabsFragment fragment = (TabsFragment) owner;
                    final int DEFAULT_TAB_INDEX = TabsFragment.DEFAULT_TAB_INDEX;
                    // Keys this branch reacts to; a write to any other preference is filtered out
                    // by the guard below before the switch.
                    String[] flags = new String[]{"module_mav_json_version", "has_saved_mav", "on_interstitial_ad_closed"};
                    // The lifecycle checks keep requireActivity and the posted task away from a
                    // fragment without a host. The contains test also returns false for a null
                    // key, which Android can pass when preferences are cleared, so the string
                    // switch never sees null and never throws.
                    if (!fragment.isAdded() || fragment.isDetached() || fragment.isRemoving() || !Arrays.asList(flags).contains(key))
                        return;
                    switch (key) {
                        case "module_mav_json_version":
                            fragment.loadTabs();
                            break;


                        case "has_saved_mav":
                            fragment.requireActivity().invalidateOptionsMenu();
                            break;

                        case "on_interstitial_ad_closed":
                            // The follow-up is scheduled only if a menu item was selected before
                            // the ad appeared. Posting with zero delay still defers the task until
                            // after this callback has returned.
                            if (fragment.selectedMenuItem != null) {
                                new Handler(Looper.getMainLooper()).postDelayed(
                                        new ShowListTaskHolder(fragment, 7),
                                        TimeUnit.MILLISECONDS.toMillis((0L)));
                            }
                            break;
                    }
                    break;
                }
            case 1:
                {
                    MavListFragment fragment = (MavListFragment) owner;
                    String[] flags = new String[]{"pref_toolbar_clicked", "on_interstitial_ad_closed"};
                    if (!fragment.isAdded() || fragment.isDetached() || fragment.isRemoving() || !Arrays.asList(flags).contains(key))
                        return;
                    switch (key) {
                        case "pref_toolbar_clicked":
                            // The list view is null until the fragment's view has been created.
                            if (fragment.listView != null)
                                fragment.listView.smoothScrollToPosition(0);
                            break;
                        case "on_interstitial_ad_closed":
                            // Nothing happens without non-empty module arguments. The premium flag
                            // is stored before the banner task is posted, so the flag is already
                            // set when the task runs.
                            if (fragment.moduleArgs != null && !fragment.moduleArgs.isEmpty()) {
                                PrefsStore.setHasPremium(fragment.requireContext(), true);
                                new Handler(Looper.getMainLooper()).postDelayed(
                                        new ShowWebBannerTask(fragment, 5),
                                        TimeUnit.MILLISECONDS.toMillis((0L)));
                            }
                            break;
                    }
                    break;
                }
            case 2:
                {
                    MuvTabsFragment fragment = (MuvTabsFragment) owner;
                    final int DEFAULT_FLAG = MuvTabsFragment.DEFAULT_FLAG;
                    String[] flags = new String[]{
                            "module_muv_json_version",
                            "is_show_muv_title",
                            "has_saved_muv",
                            "on_interstitial_ad_closed"
                    };
                    if (!fragment.isAdded() || fragment.isDetached() || fragment.isRemoving() || !Arrays.asList(flags).contains(key))
                        return;
                    switch (key) {
                        case "module_muv_json_version":
                            fragment.loadTabs();
                            break;



                        case "has_saved_muv":
                            fragment.requireActivity().invalidateOptionsMenu();
                            break;

                        // Title visibility touches both the tab layout and the menu, so both are
                        // refreshed, in that order.
                        case "is_show_muv_title":
                            fragment.loadTabs();
                            fragment.requireActivity().invalidateOptionsMenu();
                            break;

                        case "on_interstitial_ad_closed":
                            if (fragment.pendingMenuItem != null) {
                                new Handler(Looper.getMainLooper()).postDelayed(
                                        new ShowListTaskHolder(fragment, 12),
                                        TimeUnit.MILLISECONDS.toMillis((0L)));
                            }
                            break;
                    }
                    break;
                }
            default:
                {
                    PostSearchFragment fragment = (PostSearchFragment) owner;
                    final int DEFAULT_FLAG = PostSearchFragment.DEFAULT_FLAG;
                    String[] flags = new String[]{"on_interstitial_ad_failed", "on_interstitial_ad_closed"};
                    if (!fragment.isAdded() || fragment.isDetached() || fragment.isRemoving() || !Arrays.asList(flags).contains(key))
                        return;
                    switch (key) {
                        case "on_interstitial_ad_failed":
                            // Only records the failure on the fragment; nothing is scheduled for
                            // this key.
                            fragment.interstitialFailed = true;
                            break;

                        case "on_interstitial_ad_closed":
                            if (fragment.searchArgs != null && !fragment.searchArgs.isEmpty()) {
                                PrefsStore.setHasPremium(fragment.requireContext(), true);
                                new Handler(Looper.getMainLooper()).postDelayed(
                                        new ShowBannerTask(fragment, 9),
                                        TimeUnit.MILLISECONDS.toMillis((0L)));
                            }
                            break;
                    }
                    break;
                }
        }
    }
}
