/*
 * Reacts only to the "on_interstitial_ad_closed" preference key. The target is cast by kind, and
 * any kind other than 0 does nothing.
 */
package lifecycle;

import android.content.SharedPreferences;

import com.normebex.app.ui.activities.feed.EntryDetailActivity;

import app.auth.ActivityHelper;

/**
 * Preference listener of a detail screen (kind 0 = {@link EntryDetailActivity}): when the
 * interstitial that a back press showed is closed, the screen finishes as the back press asked.
 */
public final class LifecycleObserverCallback implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final Object target;
    public final int kind;

    public LifecycleObserverCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (kind) {
            case 0: {
                final EntryDetailActivity activity = (EntryDetailActivity) target;
                // The activity finishes only if its back press was the reason the ad showed.
                // Screens already finishing or destroyed are skipped, so finish isn't repeated.
                if ("on_interstitial_ad_closed".equals(key) && activity.isBackPressed
                        && !activity.isFinishing() && !activity.isDestroyed()) {
                    // The exit animation is applied right after finish(), as the activity leaves.
                    activity.finish();
                    ActivityHelper.applyExitAnimation(activity);
                }
                break;
            }
            default:
                break;
        }
    }
}
