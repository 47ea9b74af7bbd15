/*
 * Blocks use of the app on devices that fail its checks. onResume and onWindowFocusChanged both
 * run checkSecurityAndShowDialog, which tests in a fixed order: the device-safety check, then
 * emulator, then root, then an active VPN. For the first check that fails it shows one dialog that
 * cannot be cancelled. A failed safety check goes instead to showUpdateDialog, which builds an
 * install prompt from a remote config JSON value. The shownDialog field is the shared state that
 * stops a later pass from stacking another dialog while one is still up.
 */
package com.normebex.app.ui.activities;

import app.auth.ActivityHelper;
import app.auth.ConnectionChecker;
import app.auth.DeviceChecks;
import app.auth.RemoteConfig;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.normebex.app.R;
import com.normebex.app.model.AppUpdate;
import com.google.gson.Gson;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.ui.dialog.CancelLongClickListener;
import app.ui.dialog.CancelUpdateListener;
import app.ui.dialog.CopyTextLongClickListener;
import app.ui.dialog.CtaClickListener;
import app.ui.dialog.EmulatorExitListener;
import app.ui.dialog.RootExitListener;
import app.ui.dialog.VpnExitListener;

/**
 * Gate screen that repeats the device checks when it resumes or its focus changes with no dialog up, and shows
 * a dialog for the first check that fails.
 */
public class NoneActivity extends AppCompatActivity {

    public static final int NO_FLAGS = 0;

    /** The dialog last shown; while it shows, a later pass builds no second one. */
    public Dialog shownDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_none);
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Focus changes also fire when a dialog opens or closes, so the checks run again after a
     * dialog goes away; the isShowing guard keeps this from adding a second dialog.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        checkSecurityAndShowDialog();
    }

    @Override
    public final void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity. If it throws, the default back handling runs instead, and the exit animation
        // is applied in both cases.
        try {
            finishAffinity();
        } catch (Exception e) {
            super.onBackPressed();
        }
        ActivityHelper.applyExitAnimation(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        checkSecurityAndShowDialog();
    }

    // Shows a blocking dialog for emulators, rooted devices or an active VPN
    public final void checkSecurityAndShowDialog() {
        // Returns early while the last dialog is still on screen; both onResume and
        // onWindowFocusChanged call this, so without the guard each call would stack another
        // dialog.
        if (shownDialog != null && shownDialog.isShowing()) {
            return;
        }
        // Any exception from the checks or the dialog setup is caught and dropped, so the pass
        // ends with no dialog and the next resume or focus change tries again.
        try {
            // A failed safety check wins over the emulator, root and VPN checks, and at most one
            // dialog is built per call.
            if (! DeviceChecks.isDeviceSafe(this)) {
                showUpdateDialog();
            }
            else if (DeviceChecks.isEmulator()) {
                Dialog dialog = new Dialog(this, R.style.MyDialog);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_emulator);
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                // Sets the animation style on the dialog window's attributes; the root and VPN
                // dialogs below repeat the same setup with their own layout and exit listener.
                layoutParams.windowAnimations = R.style.DialogAnimation;

                Button button = dialog.findViewById(R.id.btnExit);

                button.setOnClickListener(new EmulatorExitListener(this, 0));

                // Stored before show so that the next pass sees this dialog and returns early.
                shownDialog = dialog;
                dialog.show();
            }
            else if (DeviceChecks.isRooted()) {
                Dialog dialog = new Dialog(this, R.style.MyDialog);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_root);
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                layoutParams.windowAnimations = R.style.DialogAnimation;

                Button button = dialog.findViewById(R.id.btnExit);

                button.setOnClickListener(new RootExitListener(this, 0));

                shownDialog = dialog;
                dialog.show();
            }
            else if (ConnectionChecker.isVpnActive(this)) {
                Dialog dialog = new Dialog(this, R.style.MyDialog);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_vpn);
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                layoutParams.windowAnimations = R.style.DialogAnimation;

                Button button = dialog.findViewById(R.id.btnExit);

                button.setOnClickListener(new VpnExitListener(this, 0));

                shownDialog = dialog;
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the install prompt only when the remote config value app_new_update_dialog_json is
     * non-empty and the device still fails isDeviceSafe; otherwise it returns with no dialog. The
     * parsed JSON supplies only the download link, because the title, message and button text come
     * from string resources.
     */
    public final void showUpdateDialog() {
        String updateDialogJson = FirebaseRemoteConfig.getInstance().getString("app_new_update_dialog_json");

        if (TextUtils.isEmpty(updateDialogJson)) {
            return;
        }

        Gson gson = new Gson();
        AppUpdate appUpdate = gson.fromJson(updateDialogJson, AppUpdate.class);

        // A device that passes the safety check gets no prompt, even when the JSON is present.
        if (DeviceChecks.isDeviceSafe(this)) {
            return;
        }

        String title = getString(R.string.dialog_install_play_version_title);
        String message = getString(R.string.dialog_install_play_version_message);
        String button = getString(R.string.dialog_button_install);

        String downloadUrl = !TextUtils.isEmpty(appUpdate.url) ? appUpdate.url : String.format("market://details?id=%s", RemoteConfig.getAppPackageName());

        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_app_update);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.windowAnimations = R.style.DialogAnimation;

        TextView dialogTitleText = dialog.findViewById(R.id.dialogTitle);
        TextView dialogMessageText = dialog.findViewById(R.id.dialogMessage);
        Button cancelButton = dialog.findViewById(R.id.btnCancel);
        Button ctaButton = dialog.findViewById(R.id.btnCta);

        dialogTitleText.setText(title);
        dialogMessageText.setText(message);
        ctaButton.setText(button);

        // Cancel and the call-to-action button each get a click listener and a long-click
        // listener; the call-to-action click is given the dialog and the chosen download link.
        cancelButton.setOnClickListener(new CancelUpdateListener(this, 0, dialog));

        cancelButton.setOnLongClickListener(new CancelLongClickListener(this, cancelButton));
        ctaButton.setOnLongClickListener(new CopyTextLongClickListener(this, ctaButton, 1));

        ctaButton.setOnClickListener(new CtaClickListener(this, dialog, downloadUrl));

        shownDialog = dialog;
        dialog.show();
    }

}
