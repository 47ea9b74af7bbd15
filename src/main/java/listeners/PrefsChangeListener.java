/*
 * Finishes the pager when the interstitial-closed key changes, and only when its backPressedFlag
 * shows the ad came from a back press.
 */
package listeners;

import android.content.SharedPreferences;

import com.normebex.app.ui.activities.feed.EntryDetailsActivity;

import app.auth.ActivityHelper;

/**
 * Preference listener of the entry pager screen: when the interstitial that a back press showed is
 * closed, the screen finishes as the back press asked.
 */
public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final EntryDetailsActivity activity;

    public PrefsChangeListener(EntryDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A screen already finishing or destroyed is skipped, so finish() and the transition don't
        // run twice; any other key is ignored.
        if ("on_interstitial_ad_closed".equals(key) && activity.backPressedFlag
                && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
            ActivityHelper.finishWithTransition(activity);
        }
    }
}
