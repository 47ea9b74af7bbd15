/*
 * One object serves as a preference click listener, a full-screen listener and a LiveData
 * observer. Each callback assumes the kind that uses it and casts target to match.
 * onPreferenceClick and onFullscreenChanged do not read kind. onChanged forwards for kind 8 and
 * submits to the saved list otherwise.
 */
package app.dispatch;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.preference.Preference;

import app.auth.RemoteConfig;
import app.home.MavSavedFragment;

import com.normebex.app.ui.activities.SettingsActivity;
import com.normebex.app.ui.activities.youtube.YoutubePlayerFsActivity;

import social.SocialLinks;
import webchrome.BackPressHandler;

/**
 * One callback class for several screens; kind says which target it serves:
 * 2: the settings' privacy entry (a SettingsFragment) opens the privacy policy page;
 * 3: the full-screen switch of YoutubePlayerFsActivity's web player hides or shows the system bars;
 * 4: the saved Mav posts of a MavSavedFragment go to its list;
 * 8: the related posts' pages go on to RelatedPostsViewModel's MediatorLiveData.
 */
public final class PrivacyClickListener implements Preference.OnPreferenceClickListener,
        BackPressHandler.FullscreenListener, Observer<Object> {
    public final Object target;
    public final int kind;

    public PrivacyClickListener(final Object target, final int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        // kind 2
        final SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment) target;
        // The result of SocialLinks.open is returned as whether the click was handled.
        return SocialLinks.open(fragment, RemoteConfig.getPrivacyPolicyUrl());
    }

    @Override
    public final void onFullscreenChanged(final boolean fullscreen) {
        // kind 3
        final Activity activity = (YoutubePlayerFsActivity) target;
        // A finishing activity keeps its window as it is.
        if (activity.isFinishing()) {
            return;
        }
        final Window window = activity.getWindow();
        final View decorView = window.getDecorView();
        // WindowCompat gives one insets controller for every API level, so the same calls work on
        // old and new devices.
        final WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, decorView);
        if (fullscreen) {
            // The legacy flag and the controller's hide are both applied, so the bars stay hidden
            // on platforms that honour either one.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // With this behaviour a swipe brings the bars back for a moment, and they hide again
            // without leaving full screen.
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.systemBars());
        } else {
            // Leaving full screen clears the flag and shows the bars, undoing both steps of the
            // full-screen branch.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            controller.show(WindowInsetsCompat.Type.systemBars());
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void onChanged(final Object value) {
        if (kind == 8) {
            // RelatedPostsViewModel: each page list of the source goes on to its MediatorLiveData.
            ((MediatorLiveData<Object>) target).setValue(value);
            return;
        }
        // kind 4
        final MavSavedFragment fragment = (MavSavedFragment) target;
        // Before the adapter exists the page list is dropped; the next change delivers it again.
        if (fragment.adapter != null) {
            fragment.adapter.submitList((PagedList) value);
        }
    }
}
