/*
 * Base activity for screens that share startup setup, device gating and a remote-config update
 * prompt. onCreate resets the premium flag, creates a USB state receiver when the is_check_usb
 * flag is on and ADB is enabled, configures AdMob and IronSource ad settings, and asks for
 * notification permission on API 33+. onResume and onPause register and unregister that receiver.
 * onStart refreshes remote config and shows the update dialog parsed from JSON. Focus changes and
 * resume both call redirectIfBlocked, and the receiver reacts to USB connect events according to
 * the subclass's getHomeActivityClass.
 */
package app.ui.dialog;

import app.auth.ActivityHelper;
import app.auth.ConnectionChecker;
import app.auth.DeviceChecks;
import app.auth.NotificationCancelHelper;
import app.auth.NotificationCanceller;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.normebex.app.R;
import com.normebex.app.StartActivity;
import com.normebex.app.model.AppUpdate;
import com.normebex.app.ui.activities.MyMainActivity;
import com.normebex.app.ui.activities.NoneActivity;
import com.normebex.app.ui.activities.modules.PostPlayerExoActivity;
import com.normebex.app.ui.activities.modules.PostPlayerWebActivity;
import com.normebex.app.ui.activities.modules.PostPlayerYoutubeWebActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.gson.Gson;
import com.ironsource.mediationsdk.IronSource;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import prefs.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * Abstract base activity that centralizes update logic and common app setup.
 * Subclasses only need to implement getHomeActivityClass().
 */
public abstract class BaseUpdateActivity extends AppCompatActivity {
    /**
     * Request code for the notification permission prompt; here it is only passed to
     * requestPermissions.
     */
    private static final int POST_NOTIFICATIONS_REQUEST_ID = 10101;
    /**
     * Null unless USB checking was switched on in onCreate; every lifecycle use of it is guarded
     * by a null check.
     */
    public UsbStateReceiver usbReceiver;
    /**
     * Kept so onStop can dismiss it; replaced each time showUpdateDialog builds a new dialog.
     */
    public Dialog updateDialog;
    /**
     * Created and shown by UsbStateReceiver; onStop dismisses it.
     */
    public Dialog adbDialog;

    /** Returns the concrete activity class, used to decide how to react to USB debugging. */
    public abstract Class<?> getHomeActivityClass();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset only on a fresh creation; savedInstanceState is non-null when the system recreates
        // the activity.
        if (savedInstanceState == null) {
            PrefsStore.setHasPremium(this, false);
        }

        // Optional: ADB/USB receiver (feature flag)
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Both the remote flag and the ADB_ENABLED system setting must be on; the setting is read
        // with a default of 0, so a missing value means no receiver.
        final boolean shouldCheckUsb = remoteConfig.getBoolean("is_check_usb")
                && Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) == 1;
        // Decided once per creation: turning ADB on later creates no receiver until the activity
        // is created again.
        if (shouldCheckUsb) {
            this.usbReceiver = new UsbStateReceiver(this);
        }

        // Ad content rating tuning
        final RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
        builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
        builder.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE);
        builder.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_MA);
        // Applied globally to the Mobile Ads SDK, so it affects every ad request made after this
        // point.
        MobileAds.setRequestConfiguration(builder.build());

        // Mediation setup
        final String advertiserId = IronSource.getAdvertiserId(this);
        IronSource.setUserId(advertiserId);
        IronSource.shouldTrackNetworkState(this, true);
        // Consent comes from the has_consent remote-config flag.
        IronSource.setConsent(FirebaseRemoteConfig.getInstance().getBoolean("has_consent"));
        IronSource.setMetaData("do_not_sell", "true");
        IronSource.setMetaData("is_child_directed", "false");
        IronSource.setMetaData("AdMob_TFCD", "false");
        IronSource.setMetaData("AdMob_TFUA", "false");
        IronSource.setMetaData("AdMob_MaxContentRating", "MAX_AD_CONTENT_RATING_MA");
        IronSource.setMetaData("Facebook_IS_CacheFlag", "IMAGE");
        IronSource.setMetaData("META_Mixed_Audience", "true");
        IronSource.setMetaData("Pangle_COPPA", "0");

        // Notifications permission on Android 13+
        final int sdkInt = Build.VERSION.SDK_INT;
        // POST_NOTIFICATIONS needs a runtime grant only from API 33; below that no prompt is made.
        if (sdkInt >= 33 && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.POST_NOTIFICATIONS }, POST_NOTIFICATIONS_REQUEST_ID);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, so the block check also fires when a dialog or another
        // window hands focus back, not only in onResume.
        redirectIfBlocked();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared on every destroy, including a recreation after a configuration change.
        PrefsStore.setHasPremium(this, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registration in onResume happens only when the receiver exists, so unregistering is
        // guarded the same way.
        if (usbReceiver != null) {
            unregisterReceiver(usbReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (usbReceiver != null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("android.hardware.usb.action.USB_STATE");
            this.registerReceiver(usbReceiver, filter);
        }

        // Two helpers each cancel all notifications; an exception from either is swallowed so
        // resume still reaches the block check.
        try {
            new NotificationCanceller(this).getManager().cancelAll();
            final NotificationCancelHelper cancelHelper = new NotificationCancelHelper(this);
            // The helper's manager is created from the helper itself when it is absent.
            if (cancelHelper.notificationManager == null) {
                cancelHelper.notificationManager = NotificationManagerCompat.from(cancelHelper);
            }
            cancelHelper.notificationManager.cancelAll();
        } catch (Exception ignored) {
        }

        // Runs last, so a blocked device is redirected even if notification cleanup failed.
        redirectIfBlocked();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Context context = getApplicationContext();
        if (SharedPrefs.getBoolean(context, Context.MODE_PRIVATE, "is_remote_config_fetch_complete", true)) {
            RemoteConfig.initRemoteConfig(context);
        }
        try {
            // Any exception while parsing or building the dialog is swallowed, so a bad update
            // payload does not stop onStart.
            this.showUpdateDialog();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // No dialog window stays attached once the activity is no longer visible; onStart builds a
        // fresh one if the popup flag is still true.
        if (updateDialog != null && updateDialog.isShowing()) {
            this.updateDialog.dismiss();
        }
        if (adbDialog != null && adbDialog.isShowing()) {
            this.adbDialog.dismiss();
        }
    }

    /**
     * Reads the update description from remote config and shows it once for an optional update, or
     * on every start for a required one.
     */
    public final void showUpdateDialog() {
        final String json = FirebaseRemoteConfig.getInstance().getString("app_new_update_dialog_json");
        // Defaults to true, so the dialog shows on the first run; after that it stays true only
        // for updates that are not cancelable.
        final boolean isOpened = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_popup_app_new_update_dialog", true);

        // Nothing happens when the popup flag is false or the JSON string is empty.
        if (isOpened && !TextUtils.isEmpty(json)) {
            final Gson gson = new Gson();
            AppUpdate update = gson.fromJson(json, AppUpdate.class);

            final int versionCode = update.versionCode;
            final boolean isCancelable = update.isCancelable;
            // The device check runs only when an update payload exists; a disallowed device goes
            // to NoneActivity without animation and this activity finishes.
            if (!DeviceChecks.isAllowed(this)) {
                final Intent intent = new Intent();
                intent.setClass(this, NoneActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
                return;
            }

            // Only version codes above 1 produce a dialog; versionCode 1 or 0 skips it and leaves
            // the popup flag untouched.
            if (versionCode > 1) {
                // Storing !isCancelable means an optional update shows once, while a required one
                // keeps showing on every start.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_popup_app_new_update_dialog", !isCancelable).apply();
                String title = this.getString(R.string.dialog_new_version_title);
                // The remote title replaces the default unless it is empty or equal to it ignoring
                // case.
                if (!TextUtils.isEmpty(update.title) && !update.title.equalsIgnoreCase(title)) {
                    title = update.title;
                }

                // Both the default text and the changelog field depend on cancelability: message
                // for optional updates, message_required for required ones.
                String message = isCancelable ? this.getString(R.string.dialog_new_version_message) : this.getString(R.string.dialog_new_version_message_required);
                final String changeLog = isCancelable ? update.message : update.message_required;
                if (!TextUtils.isEmpty(changeLog) && !changeLog.equalsIgnoreCase(message)) {
                    message = changeLog;
                }

                final String defaultButton = this.getString(R.string.download);
                String buttonText = defaultButton;
                // isInstall wins over isUpdate; with neither set the button says download.
                if (update.isInstall) {
                    buttonText = this.getString(R.string.dialog_button_install);
                } else if (update.isUpdate) {
                    buttonText = this.getString(R.string.dialog_button_update);
                }

                // An installed target package turns the label into open, overriding the choices
                // above; this flag also reaches UpdateClickListener as allowLaunch.
                final boolean isInstall = ActivityHelper.isAppInstalled(this, update.packageName);
                if (isInstall) {
                    buttonText = this.getString(R.string.action_open);
                }

                updateDialog = new Dialog(this, R.style.MyDialog);
                // A required update can't be closed by back or an outside tap.
                updateDialog.setCancelable(isCancelable);
                updateDialog.setContentView(R.layout.dialog_app_update);
                final Window window = updateDialog.getWindow();
                final WindowManager.LayoutParams windowAttributes = window.getAttributes();
                windowAttributes.windowAnimations = R.style.DialogAnimation;
                final TextView dialogTitle = updateDialog.findViewById(R.id.dialogTitle);
                final TextView dialogMessage = updateDialog.findViewById(R.id.dialogMessage);
                final Button btnCancel = updateDialog.findViewById(R.id.btnCancel);
                final Button btnCta = updateDialog.findViewById(R.id.btnCta);
                dialogTitle.setText(title);
                dialogMessage.setText(message);
                btnCta.setText(buttonText);
                // The cancel button only dismisses a cancelable update; for a required one it
                // closes the app.
                btnCancel.setOnClickListener(new FinishAppClickListener(this, isCancelable, updateDialog));
                btnCancel.setOnLongClickListener(new CopyTextLongClickListener(this, btnCancel, 0));
                btnCta.setOnClickListener(new UpdateClickListener(this, update, isInstall, updateDialog));
                btnCta.setOnLongClickListener(new CopyButtonLongClickListener(this, btnCta));
                updateDialog.show();
            }
        }
    }

    /**
     * Restarts at StartActivity in a fresh task with the back stack cleared and is_go_home set to
     * true; the context argument is used only to resolve the class.
     */
    public final void openStartActivity(Context context) {
        final Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(context, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("is_go_home", true);
        startActivity(intent);
        finish();
    }

    /**
     * Any one of root, emulator or ConnectionChecker's block sends the user to NoneActivity and
     * finishes this screen; no clear flags are set, so the activities beneath stay in the stack.
     */
    public final void redirectIfBlocked() {
        final boolean isRooted = DeviceChecks.isRooted();
        final boolean isEmulator = DeviceChecks.isEmulator();
        final boolean isBlocked = ConnectionChecker.isBlocked(this);
        if (isRooted || isEmulator || isBlocked) {
            final Intent intent = new Intent();
            intent.setClass(this, NoneActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }
    }

    // --- USB/ADB receiver ---
    public static final class UsbStateReceiver extends BroadcastReceiver {
        /**
         * Weak, so a registered receiver does not keep a destroyed activity alive.
         */
        public final WeakReference<BaseUpdateActivity> activityRef;

        public UsbStateReceiver(BaseUpdateActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            final BaseUpdateActivity baseActivity = activityRef.get();
            // Events that arrive after the activity is gone or finishing are ignored.
            if (baseActivity == null || baseActivity.isDestroyed() || baseActivity.isFinishing()) {
                return;
            }

            // A connected=false event, or any other action, falls through to the dismiss at the
            // end.
            if (intent.getAction().equalsIgnoreCase("android.hardware.usb.action.USB_STATE")
                    && intent.getExtras().getBoolean("connected")) {

                final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                // Checked again on each event, so with ADB turned off in settings the next
                // broadcast takes the dismiss path.
                final boolean isCheckUsb = remoteConfig.getBoolean("is_check_usb")
                        && Settings.Secure.getInt(baseActivity.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) == 1;

                if (isCheckUsb) {
                    final Class<?> activityClass = baseActivity.getHomeActivityClass();
                    // Player screens restart the app at StartActivity instead of showing the
                    // dialog.
                    if (Objects.equals(activityClass, PostPlayerExoActivity.class)
                            || Objects.equals(activityClass, PostPlayerWebActivity.class)
                            || Objects.equals(activityClass, PostPlayerYoutubeWebActivity.class)) {
                        baseActivity.openStartActivity(baseActivity);
                        return;
                    }

                    // Any other screen that is not MyMainActivity is replaced by MyMainActivity in
                    // a cleared task, so the dialog is only built on MyMainActivity.
                    if (!Objects.equals(activityClass, MyMainActivity.class)) {
                        final Intent newIntent = new Intent();
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        newIntent.setClass(baseActivity, MyMainActivity.class);
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        baseActivity.startActivity(newIntent);
                        baseActivity.finish();
                        return;
                    }

                    // A new dialog is built only when none exists or the old one is hidden, so
                    // repeated connected events never stack dialogs.
                    if (baseActivity.adbDialog == null || !baseActivity.adbDialog.isShowing()) {
                        baseActivity.adbDialog = new Dialog(baseActivity, R.style.MyDialog);
                        // Not cancelable: the user must exit or open developer settings.
                        baseActivity.adbDialog.setCancelable(false);
                        baseActivity.adbDialog.setContentView(R.layout.dialog_adb);
                        final Window window = baseActivity.adbDialog.getWindow();
                        final WindowManager.LayoutParams windowAttributes = window.getAttributes();
                        windowAttributes.windowAnimations = R.style.DialogAnimation;
                        final Button btnExit = baseActivity.adbDialog.findViewById(R.id.btnExit);
                        final Button btnDisable = baseActivity.adbDialog.findViewById(R.id.btnDisable);
                        btnExit.setOnClickListener(new ActionClickListener(baseActivity, 0));
                        // The disable button opens developer options; the dialog stays until a
                        // later broadcast dismisses it.
                        btnDisable.setOnClickListener(new DevSettingsClickListener(this, baseActivity));
                        btnDisable.setOnLongClickListener(new ToastLongClickListener(baseActivity, btnDisable));
                    }

                    if (baseActivity.adbDialog != null && !baseActivity.adbDialog.isShowing()) {
                        baseActivity.adbDialog.show();
                        // FLAG_SECURE blocks screenshots and screen recording of this window while
                        // the dialog is up; nothing here clears it when the dialog is dismissed.
                        baseActivity.getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_SECURE,
                                WindowManager.LayoutParams.FLAG_SECURE);
                    }
                    return;
                }
            }

            // Reached on disconnect, on other actions, or when the check is off; it closes any
            // dialog that is showing.
            if (baseActivity.adbDialog != null && baseActivity.adbDialog.isShowing()) {
                baseActivity.adbDialog.dismiss();
            }
        }
    }
}
