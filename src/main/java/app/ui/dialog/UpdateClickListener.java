/*
 * Action-button handler for the update dialog: it launches the installed target app when allowed
 * and able, otherwise opens the update URL, and then dismisses the dialog.
 */
package app.ui.dialog;

import app.auth.ActivityHelper;
import app.auth.RemoteConfig;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.normebex.app.model.AppUpdate;

public final class UpdateClickListener implements View.OnClickListener {
    public final BaseUpdateActivity activity;
    public final AppUpdate update;
    public final boolean allowLaunch;
    public final Dialog dialog;

    public UpdateClickListener(final BaseUpdateActivity activity, final AppUpdate update, final boolean allowLaunch, final Dialog updateDialog) {
        this.activity = activity;
        this.update = update;
        this.allowLaunch = allowLaunch;
        this.dialog = updateDialog;
    }

    @Override
    public final void onClick(final View v) {
        final String url;
        // An empty url falls back to a Play Store market link built from the package name in
        // remote config.
        if (!TextUtils.isEmpty(update.url)) {
            url = update.url;
        } else {
            url = String.format("market://details?id=%s", RemoteConfig.getAppPackageName());
        }
        // Launching needs both the payload's isInstall and the installed check made in
        // showUpdateDialog; isInstall true with the package absent opens the URL instead.
        if (update.isInstall && allowLaunch) {
            final Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(update.packageName);
            // A package with no launcher activity gives null, so the URL is opened instead.
            if (launchIntent != null) {
                activity.startActivity(launchIntent);
            } else {
                ActivityHelper.openUrl(activity, url);
            }
        } else {
            ActivityHelper.openUrl(activity, url);
        }
        // The dialog is dismissed on every path, after the intent is started.
        dialog.dismiss();
    }
}
