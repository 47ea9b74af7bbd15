/*
 * Treats changed shared-preference keys as signals for one entry list fragment: each key the
 * switch names triggers one action on that fragment's fields, and any other key is ignored. The
 * listener reads and writes the fragment directly, so every action is guarded by the attach check
 * at the top of the callback.
 */
package app.feed.ui;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * Preference reactions of an entry list (kind 0 = {@link EntryListFragment}): an interstitial that
 * opened marks {@code interstitialShown}; one that closed opens the entry waiting for it; the
 * scroll-to-top signals (new entries, a tab re-tap) scroll the list to its first row. A new
 * "entry_layout_type" is the list adapter's own (EntryListAdapter.layoutListener).
 */
public final class EntryListPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int kind;
    @NonNull
    public final EntryListFragment fragment;

    public EntryListPrefListener(int kind, @NonNull EntryListFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        final EntryListFragment f = fragment;
        // A null key, or a fragment that is detached or being removed, ends the call, so the
        // fields below are only touched while the fragment is on screen.
        if (key == null || !f.isAdded() || f.isRemoving()) {
            return;
        }
        switch (key) {
            case "on_interstitial_ad_opened":
                f.interstitialShown = true;
                break;
            case "on_interstitial_ad_closed":
                // Only a non-empty waiting bundle is opened; this method leaves pendingBundle as
                // it is after passing it on.
                if (f.pendingBundle != null && !f.pendingBundle.isEmpty()) {
                    f.openEntry(f.pendingBundle);
                }
                break;
            case "scroll_entry_list_to_top":
            case "pref_toolbar_clicked":
                // Both keys share one reaction; a list that does not exist yet is skipped rather
                // than dereferenced.
                if (f.entryList != null) f.entryList.scrollToPosition(0);
                break;
            default:
                break;
        }
    }
}
