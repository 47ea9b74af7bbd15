/*
 * Forwards every preference change unchanged to a FragmentPrefListener built with kind 1 for the
 * same fragment; the reaction depends only on that inner listener, not on this class's own kind.
 */
package app.feed.ui;

import android.content.SharedPreferences;

import app.home.FragmentPrefListener;
import app.home.MavListFragment;

/**
 * MavListFragment's preference listener (kind 1): a toolbar re-tap scrolls the list to the top
 * and an interstitial closing opens the post that waited for it (FragmentPrefListener's list case).
 */
public final class UiPrefsCallback implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int kind;
    public final MavListFragment fragment;
    private final FragmentPrefListener listener;

    public UiPrefsCallback(int kind, MavListFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
        // Created once here, so every change reaches the same inner listener instance.
        this.listener = new FragmentPrefListener(1, fragment);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        listener.onSharedPreferenceChanged(sharedPreferences, key);
    }
}
