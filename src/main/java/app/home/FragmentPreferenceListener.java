/*
 * Relays shared-preference changes to one of two fragments, picked by a type code fixed at
 * construction: 0 for a saved-posts fragment, and any other value for a muv fragment. Each handler
 * drops events while its fragment is not attached, then acts only on the keys it lists. On the
 * ad-closed key, when a pending bundle is set, it stores the premium flag and posts follow-up work
 * to the main thread. On the toolbar key it scrolls the muv list to the top.
 */
package app.home;

import app.auth.PrefsStore;
import app.base.BaseFragment;
import app.callbacks.RunnableDispatcher;
import app.muv.MuvFragment;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public final class FragmentPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final int listenerType;         //  Selects which fragment this listener serves

    public final BaseFragment fragment;

    public FragmentPreferenceListener(
            @NonNull BaseFragment fragment,
            int listenerType
    ) {
        this.listenerType = listenerType;

        this.fragment = fragment;
    }

    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // The cast must match the type code; a fragment of the wrong class throws
        // ClassCastException on the first change event.
        switch (listenerType) {
            case 0:
                onSharedPreferenceChangedCase0(sharedPreferences, key, ((MavSavedFragment) fragment));
                break;

            default:
                onSharedPreferenceChangedCase1(sharedPreferences, key, ((MuvFragment) fragment));
                break;
        }
    }

    // For fragment mav saved
    private static void onSharedPreferenceChangedCase0(
            final SharedPreferences sharedPreferences,
            final String key,
            final MavSavedFragment fr
    ) {
        // requireContext() below throws for a fragment without a host, so events that arrive in
        // that state are dropped.
        if (!fr.isAdded() || fr.isDetached() || fr.isRemoving()) {
            return;
        }

        final String[] listenKeys = new String[]{
                "on_interstitial_ad_closed"
        };

        // A null key fails this check, which keeps it away from the string switch, where it would
        // throw NullPointerException.
        if (Arrays.asList(listenKeys).contains(key)) {
            switch (key) {
                case "on_interstitial_ad_closed":
                    if (fr.pendingBundle != null && !fr.pendingBundle.isEmpty()) {
                        PrefsStore.setHasPremium(fr.requireContext(), true);
                        // The zero delay still queues the open on the main looper, so it runs
                        // after this callback returns and reads fr.pendingBundle at that later
                        // time.
                        new Handler(Looper.getMainLooper())
                                .postDelayed(() -> fr.openPostPlayer(fr.pendingBundle),
                                        TimeUnit.MILLISECONDS.toMillis(0L));
                    }
                    break;
                default:   // Empty
            }
        }
    }

    // For fragment muv
    private static void onSharedPreferenceChangedCase1(
            final SharedPreferences sharedPreferences,
            final String key,
            final MuvFragment fr
    ) {
        if (!fr.isAdded() || fr.isDetached() || fr.isRemoving()) {
            return;
        }

        final String[] listenKeys = new String[]{
                "pref_toolbar_clicked",
                "on_interstitial_ad_closed"
        };

        if (Arrays.asList(listenKeys).contains(key)) {
            switch (key) {
                case "pref_toolbar_clicked":
                    if (fr.recyclerView != null) {
                        fr.recyclerView.smoothScrollToPosition(0);
                    }
                    break;

                case "on_interstitial_ad_closed":
                    if (fr.pendingBundle != null && !fr.pendingBundle.isEmpty()) {
                        PrefsStore.setHasPremium(fr.requireContext(), true);
                        // The same queued main-thread step as the saved-posts case, here a
                        // RunnableDispatcher built with code 10.
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new RunnableDispatcher(fr, 10),
                                        TimeUnit.MILLISECONDS.toMillis(0L));
                    }
                    break;

                default:   // Empty
            }

        }
    }
}
