/*
 * Forwards a preference change only when kind is 2, casting target to RelatedMicFragment and
 * passing it the changed key; every other kind ignores changes. With kind 2, a target of any other
 * type fails with ClassCastException on the first change.
 */
package app.callbacks;

import android.content.SharedPreferences;

import app.ads.RelatedMicFragment;

/** Preference listener chosen by {@code kind}. Kind 2: the Mic related list's ad signals (see RelatedMicFragment.onAdPrefChanged). */
public final class AdLifecycleCallback implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final Object target;
    public final int kind;

    public AdLifecycleCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (kind) {
            case 2:
                ((RelatedMicFragment) target).onAdPrefChanged(key);
                break;
            default:
                break;
        }
    }
}
