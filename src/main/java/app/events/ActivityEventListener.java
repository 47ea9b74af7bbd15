/*
 * Reacts to shared-preference changes for one target picked by kind. Kind 2 asks the feed tabs
 * fragment to refresh when the "global_refresh" key changes and the fragment is attached; every
 * other key and kind is ignored.
 */
package app.events;

import android.content.SharedPreferences;

import app.feed.ui.FeedTabsFragment;

/**
 * Preference listener of a screen, chosen by {@code kind}. Kind 2 ({@link FeedTabsFragment}):
 * a global refresh (pref "global_refresh", flipped after settings or a reset changed the data)
 * rebuilds the feed tabs.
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
        switch (kind) {
            case 2: {
                final FeedTabsFragment fragment = (FeedTabsFragment) target;
                // Changes to other keys are ignored, and so are changes while the fragment is
                // detached or being removed, so postRefresh only runs on a live fragment.
                if ("global_refresh".equals(key) && fragment.isAdded() && !fragment.isRemoving()) {
                    fragment.postRefresh();
                }
                break;
            }
            default:
                // Unknown kinds ignore every change without throwing.
                break;
        }
    }
}
