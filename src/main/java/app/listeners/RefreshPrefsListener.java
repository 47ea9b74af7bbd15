/*
 * Wraps a PrefChangeDispatcher made for the same recent fragment and forwards every change to it
 * unchanged.
 */
package app.listeners;

import android.content.SharedPreferences;

import app.home.MavRecentFragment;
import app.home.PrefChangeDispatcher;

/**
 * The recent Mav grid's preference listener: a toolbar re-tap scrolls the grid to the top, and an
 * interstitial closing opens the post that waited for it (PrefChangeDispatcher's recent-list
 * case). kind is the caller's tag and does not change the reaction.
 */
public final class RefreshPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final MavRecentFragment fragment;
    public final int kind;
    private final PrefChangeDispatcher dispatcher;

    public RefreshPrefsListener(MavRecentFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
        // The dispatcher's case is fixed at 1 here, whatever kind was passed in, which is why kind
        // alters nothing.
        this.dispatcher = new PrefChangeDispatcher(fragment, 1);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        dispatcher.onSharedPreferenceChanged(sharedPreferences, key);
    }
}
