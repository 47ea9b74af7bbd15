/*
 * Holds the activity and the prompt dialog the screen built, and carries out the "rate" choice.
 * rate records the opt-out flag, then tries the store app and then the web store page, and finally
 * closes the dialog. dismiss can be called at any time; it only acts on a dialog that is set and
 * still on screen.
 */
package rater;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import app.auth.RemoteConfig;

/**
 * The "rate this app" prompt of the main screen. The screen decides when it is due (its launch
 * count "app_rater_launch_count" and first-launch time "app_rater_date_first_launch" against the
 * remote "app_rater_launches_until_prompt" and "app_rater_days_until_prompt") and builds the
 * dialog; this holds it and does what its "rate" button asks ("not now" is NotNowClickListener).
 */
public class AppRater {

    public final Activity activity;
    /** The shown prompt, set by the screen that builds it. */
    public AlertDialog dialog;

    public AppRater(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the app's store page (the web page when no store app is there) and never prompts
     * again ("is_disable_app_rater").
     */
    public void rate() {
        // Written first, so the prompt stays off even when neither store intent can be started.
        prefs().edit().putBoolean("is_disable_app_rater", true).apply();
        // The package name comes from remote config, so the store page opened follows that value
        // rather than this build's own package.
        String packageName = RemoteConfig.getAppPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // When no store app handles market:, the same id is opened on the web page; when no
            // browser handles that either, the failure is swallowed and nothing opens.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
        // Runs whether or not a store page opened.
        dismiss();
    }

    public void dismiss() {
        // The dialog may be unset or already closed; both cases are skipped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }
}
