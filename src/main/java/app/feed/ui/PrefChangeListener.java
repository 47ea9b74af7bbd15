/*
 * Reacts to shared-preference changes for one fragment, chosen by type: 0 drives an
 * EntrySearchFragment and any other value a MavListFragment. Each branch ignores changes while its
 * fragment is detached or being removed, and acts only on its own listed keys.
 */
package app.feed.ui;

import app.auth.PrefsStore;
import app.home.MavListFragment;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public final class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final int type;
    @NonNull
    public final androidx.fragment.app.Fragment fragment;
    public PrefChangeListener(int type, @NonNull androidx.fragment.app.Fragment fragment) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each cast follows type, so a type that does not match the fragment's class throws
        // ClassCastException.
        switch (type) {
            case 0:
                final EntrySearchFragment f = (EntrySearchFragment) fragment;
                String[] prefs = new String[] {"scroll_entry_list_to_top"};

                if (!f.isAdded() || f.isSearchPending || f.isRemoving()) {
                    return;
                }
                // The list check also keeps a null key out of the string switch, which would
                // otherwise throw NullPointerException.
                if (Arrays.asList(prefs).contains(key)) {
                    switch (key) {
                        case "scroll_entry_list_to_top":
                            if (f.resultsList != null) f.resultsList.scrollToPosition(0);
                            break;
                    }
                }
                break;
            default:
                final MavListFragment f1 = (MavListFragment) fragment;
                prefs = new String[] {"pref_toolbar_clicked", "on_interstitial_ad_closed"};

                if (!f1.isAdded() || f1.isRemoving()) {
                    return;
                }
                if (Arrays.asList(prefs).contains(key)) {
                    switch (key) {
                        case "pref_toolbar_clicked":
                            if (f1.listView != null) f1.listView.scrollToPosition(0);
                            break;
                        case "on_interstitial_ad_closed":
                            // Opens the post only when the bundle is non-empty. The zero delay
                            // moves openPost to a later main-thread pass, and pendingBundle is
                            // read when the runnable runs, not when it is posted.
                            if (f1.pendingBundle != null && !f1.pendingBundle.isEmpty()) {
                                new Handler(Looper.getMainLooper()).postDelayed(() -> f1.openPost(f1.pendingBundle),
                                        TimeUnit.MILLISECONDS.toMillis(0));
                            }
                            break;

                    }
                }
        }
    }
}
