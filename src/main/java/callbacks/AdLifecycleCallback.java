/*
 * Routes SharedPreferences change events to one screen, chosen by kind when the listener is built.
 * The keys act as signals, and their values are never read. Kind 0 finishes a YouTube search
 * screen that was waiting on an ad. Kind 3 forwards every key to a Mub search fragment, and other
 * kinds do nothing.
 */
package callbacks;

import android.content.SharedPreferences;

import com.normebex.app.ui.activities.youtube.YoutubeSearchActivity;

/**
 * Preference listener of the YouTube search screen (kind 0) for the interstitial it may show on
 * back: once that interstitial is closed or fails, the back press it took is carried out, so the
 * user leaves the screen whether or not an ad appeared. Kind 3: the Mub search's preference signals.
 */
public final class AdLifecycleCallback implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Cast to the type that kind selects, so a target of the wrong type makes the cast throw.
     */
    public final Object target;
    public final int kind;

    public AdLifecycleCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key is ignored before any cast happens.
        if (key == null) return;
        switch (kind) {
            case 0: {
                YoutubeSearchActivity activity = (YoutubeSearchActivity) target;
                if (("on_interstitial_ad_closed".equals(key) || "on_interstitial_ad_failed".equals(key))
                        && activity.backPressed && !activity.isFinishing()) {
                    // Clearing backPressed first means a later "closed" or "failed" signal cannot
                    // finish the screen a second time.
                    activity.backPressed = false;
                    activity.finish();
                }
                break;
            }
            case 3:
                // The Mub search: the toolbar signal scrolls its hits to the top.
                ((fragments.MubPostSearchFragment) target).onPrefChanged(key);
                break;
            default:
                break;
        }
    }
}
