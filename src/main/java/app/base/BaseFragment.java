/*
 * Gives the list screens one way to open a post's screen and one lifecycle hook for a preferences
 * listener. onCreate reads the host's go-home flag once. onResume and onPause register and
 * unregister whatever resumedPrefsListener returns, so the listener is heard only while the screen
 * is in front. openActivity sets the target class, starts the intent and ignores a failure to
 * start it.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.auth.PrefsStore;

/**
 * The base of the app's list fragments (the module lists, recent, saved, related and search
 * screens): it starts the screen a post opens in (the player screens record the post as recent,
 * see PostStore).
 */
public class BaseFragment extends Fragment {

    /**
     * Whether the screens this fragment opens go back to the start screen instead of here: the
     * host activity's "is_go_home" extra (set when the host was opened from a notification or a
     * link).
     */
    public boolean goHome;

    /** A list's "load more" button, where the screen has one (set and read by the screen). */
    public View loadMoreButton;

    public BaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        // The flag stays false when the host has no intent or the extra is absent, and it is read
        // only once, in onCreate.
        if (activity != null && activity.getIntent() != null) {
            goHome = activity.getIntent().getBooleanExtra("is_go_home", false);
        }
    }

    /** The preferences listener this screen hears while resumed (registered in onResume, unregistered in onPause); null: none. */
    public SharedPreferences.OnSharedPreferenceChangeListener resumedPrefsListener() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumedPrefsListener is called again here and in onPause, so an override must return the
        // same listener object each time or the unregister call will not match the register call.
        if (resumedPrefsListener() != null) PrefsStore.registerPrefsListener(requireContext(), resumedPrefsListener());
    }

    @Override
    public void onPause() {
        if (resumedPrefsListener() != null) PrefsStore.unregisterPrefsListener(requireContext(), resumedPrefsListener());
        super.onPause();
    }

    /** Whether this screen may show ads: never for a subscriber. */
    public boolean allowsAds() {
        Context context = getContext();
        // Answers false while the fragment is detached, so no ads are shown without a context.
        return context != null && !PrefsStore.hasSubscription(context);
    }

    /**
     * Starts {@code cls} with {@code intent}, which already carries the post under "i_bundle".
     */
    public void openActivity(Intent intent, Class<?> cls, Bundle post) {
        Activity activity = getActivity();
        if (activity == null || intent == null || cls == null) {
            return;
        }
        // setClass replaces any component the intent already named.
        intent.setClass(activity, cls);
        openActivity(activity, intent, post);
    }

    /** The same as {@link #openActivity(Intent, Class, Bundle)}. */
    public void launchActivity(Intent intent, Class<?> cls, Bundle post) {
        openActivity(intent, cls, post);
    }

    /** Starts an intent whose target class is already set. */
    public void openActivity(Activity activity, Intent intent, Bundle post) {
        if (activity == null || intent == null) {
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (Exception ignored) {
            // No activity to handle it: nothing opens.
        }
    }
}
