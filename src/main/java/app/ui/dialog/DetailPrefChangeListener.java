/*
 * Wraps a PrefChangeListener built with the same target and kind and forwards every preference
 * change to it unchanged, so both listener names share one behaviour.
 */
package app.ui.dialog;

import android.content.SharedPreferences;

/**
 * The preference listener of the entry detail screens, by the name AdBannerActivity uses: the
 * same handling as PrefChangeListener of the same kind (kind 0: AdBannerActivity, hides the banners
 * while "is_temporary_hide_ad" is set and builds them again after the remote delay).
 */
public final class DetailPrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The delegate is built once per listener and keeps the target for as long as this listener is
     * registered.
     */
    private final PrefChangeListener delegate;

    public DetailPrefChangeListener(Object target, int kind) {
        this.delegate = new PrefChangeListener(target, kind);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        delegate.onSharedPreferenceChanged(sharedPreferences, key);
    }
}
