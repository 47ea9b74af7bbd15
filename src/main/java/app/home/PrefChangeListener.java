/*
 * Preference listener for two fragment types chosen by kind: 0 for MavListFragment, any other
 * value for MuvSavedPostsFragment. Each branch ignores keys outside its list and fragments that
 * are not added or are being removed. On the ad-closed key it stores the premium flag and posts
 * opening of the waiting content to the main looper. The MavListFragment branch also scrolls the
 * list to the top when the toolbar key changes.
 */
package app.home;

import app.auth.PrefsStore;
import app.base.BaseFragment;
import app.callbacks.ShowPostTask;
import app.muv.ui.MuvSavedPostsFragment;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public final class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final BaseFragment owner;
    public final int kind;
    public PrefChangeListener(BaseFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        int kind = this.kind;
        BaseFragment owner = this.owner;
        switch (kind) {
            case 0:
                {
                    MavListFragment feedFragment = (MavListFragment) owner;
                    String[] flags = new String[]{"pref_toolbar_clicked", "on_interstitial_ad_closed"};
                    // The contains test also filters out a null key, so the string switch below
                    // never sees null.
                    if (!feedFragment.isAdded() || feedFragment.isRemoving() || !Arrays.asList(flags).contains(key))
                        return;
                    switch (key) {
                        case "pref_toolbar_clicked":
                            if (feedFragment.listView != null)
                                feedFragment.listView.smoothScrollToPosition(0);
                            break;
                        case "on_interstitial_ad_closed":
                            if (feedFragment.moduleArgs != null && !feedFragment.moduleArgs.isEmpty()) {
                                PrefsStore.setHasPremium(feedFragment.requireContext(), true);
                                // Zero delay still defers ShowPostTask until this callback has
                                // returned.
                                new Handler(Looper.getMainLooper()).postDelayed(
                                        new ShowPostTask(feedFragment, 8),
                                        TimeUnit.MILLISECONDS.toMillis((0L)));
                            }
                            break;
                    }
                    break;
                }
            default:
                {
                    MuvSavedPostsFragment fragment = (MuvSavedPostsFragment) owner;
                    final int DEFAULT_FLAG = MuvSavedPostsFragment.DEFAULT_FLAG;
                    String[] flags = new String[]{"on_interstitial_ad_closed"};
                    if (!fragment.isAdded() || fragment.isDetached() || fragment.isRemoving() || !Arrays.asList(flags).contains(key))
                        return;
                    // The lambda reads pendingPostBundle when it runs, not when it is posted, so
                    // it opens whatever the field holds at that moment.
                    if ("on_interstitial_ad_closed".equals(key) && fragment.pendingPostBundle != null && !fragment.pendingPostBundle.isEmpty()) {
                        PrefsStore.setHasPremium(fragment.requireContext(), true);
                        new Handler(Looper.getMainLooper()).postDelayed(
                                () -> fragment.openPost(fragment.pendingPostBundle),
                                TimeUnit.MILLISECONDS.toMillis((0L)));
                    }
                    break;
                }
        }
    }
}
