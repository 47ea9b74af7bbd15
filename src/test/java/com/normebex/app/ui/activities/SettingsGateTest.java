/*
 * Exercises behaviour shared by the app's screens. This covers settings reached from the drawer
 * with entries shown or hidden by remote config, and the update dialog read from
 * "app_new_update_dialog_json". It also covers the gate that sends a screen to NoneActivity on an
 * emulator fingerprint or an active VPN, and the USB-debugging broadcast that sends a screen back
 * to MyMainActivity. Each test resets the app, then sets its remote defaults through remote()
 * before building any activity. Outcomes are checked only through started intents, shown dialogs
 * and whether a screen is finishing.
 */
package com.normebex.app.ui.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.TextView;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.TestSupport;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Settings from the drawer, the update dialog and the device gate of every BaseUpdateActivity screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsGateTest {
  private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

  @Before
  public void freshApp() throws Exception {
    TestSupport.freshApp(app);
    shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
  }

  /**
   * Takes alternating key and value arguments, so an odd count throws on the missing last value.
   * With none, it installs an empty default map.
   */
  private static void remote(Object... keyValues) {
    Map<String, Object> values = new HashMap<>();
    for (int i = 0; i < keyValues.length; i += 2) {
      values.put((String) keyValues[i], keyValues[i + 1]);
    }
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
  }

  @Test
  public void socialEntriesShowOnlyWithARemoteValueAndOpenIt() {
    // An empty facebook_url must hide its entry, while a non-empty instagram_url shows both its
    // entry and the social group.
    remote("facebook_url", "", "instagram_url", "https://instagram.test/app", "privacy_policy_url", "https://app.test/privacy",
        "contact_email", "team@app.test");
    Intent settings;
    try (ActivityController<MyMainActivity> main = Robolectric.buildActivity(MyMainActivity.class).setup()) {
      NavigationView drawer = main.get().findViewById(R.id.nav_view);
      // Picking the drawer item only records a started intent, which is then used to build the
      // settings screen.
      drawer.getMenu().performIdentifierAction(R.id.navigation_settings, 0);
      settings = shadowOf(main.get()).getNextStartedActivity();
    }
    try (ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, settings).setup()) {
      assertEquals("Settings", controller.get().getSupportActionBar().getTitle()); // on the layout's toolbar
      PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
          controller.get().getSupportFragmentManager().findFragmentById(R.id.settings);
      assertFalse(fragment.findPreference("social_fb_pref").isVisible());
      assertTrue(fragment.findPreference("social_pref").isVisible());
      // Each entry must start a VIEW intent whose data is exactly the configured URL.
      for (String[] entry : new String[][] {{"social_ig_pref", "https://instagram.test/app"}, {"privacy_pref", "https://app.test/privacy"}}) {
        fragment.findPreference(entry[0]).performClick();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(entry[1], opened.getDataString());
      }
      fragment.findPreference("feedback_pref").performClick();
      // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
      Intent mail = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
      // For a mailto-style URI, the scheme-specific part is the bare address from contact_email.
      assertEquals("team@app.test", mail.getData().getSchemeSpecificPart());
    }
  }

  /**
   * Kept so a test can check whether the last started screen is finishing.
   */
  private SettingsActivity screen;

  /** Starts the settings screen (left open, in screen) and returns the update dialog it shows, or null. */
  private Dialog updateDialogOnStart() {
    // Clears recorded dialogs so that getLatestDialog can only return one shown by this start.
    ShadowDialog.reset();
    screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    shadowOf(getMainLooper()).idle();
    Dialog dialog = ShadowDialog.getLatestDialog();
    // Returns null when no dialog was created or it was already dismissed.
    return dialog != null && dialog.isShowing() ? dialog : null;
  }

  @Test
  public void optionalUpdateShowsOnceAndARequiredOneEveryTime() {
    // isCancelable true makes this an optional update carrying a message and a download URL.
    remote("app_new_update_dialog_json", "{\"versionCode\":2,\"isCancelable\":true,\"message\":\"New things\","
        + "\"url\":\"https://app.test/get\"}");
    Dialog optional = updateDialogOnStart();
    assertEquals("New things", ((TextView) optional.findViewById(R.id.dialogMessage)).getText().toString());
    optional.findViewById(R.id.btnCta).performClick();
    // The button opens the configured URL through the application and closes the dialog.
    assertEquals("https://app.test/get", shadowOf(app).getNextStartedActivity().getDataString());
    assertFalse(optional.isShowing());
    // A second start shows nothing, so an optional update appears only once.
    assertNull(updateDialogOnStart());

    // Marks the popup as already shown, so the following starts prove that a required update
    // ignores that mark.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_popup_app_new_update_dialog", true).commit();
    remote("app_new_update_dialog_json", "{\"versionCode\":2,\"isCancelable\":false,\"message_required\":\"Must update\"}");
    // Two starts in a row must each show the non-cancelable dialog with message_required.
    for (int start = 0; start < 2; start++) {
      Dialog required = updateDialogOnStart();
      assertEquals("Must update", ((TextView) required.findViewById(R.id.dialogMessage)).getText().toString());
      assertFalse(shadowOf(required).isCancelable());
      // On a required update, cancel closes the screen itself.
      required.findViewById(R.id.btnCancel).performClick();
      assertTrue(screen.isFinishing());
    }
  }

  @Test
  public void gateSendsTheScreenToNoneActivityOnAnEmulatorOrAVpn() {
    // Installs an empty default map, so no remote value set in another test's run takes part in
    // the gate.
    remote();
    // The test requires this fingerprint to be taken as an emulator.
    ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
    try (ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup()) {
      assertEquals(NoneActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
      assertTrue(controller.get().isFinishing());
    }
    // Restores the default build values so the VPN case is judged by the VPN alone.
    ShadowBuild.reset();

    ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
    shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
    // Gives the active network a VPN transport, which alone must trigger the redirect.
    shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), vpn);
    try (ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup()) {
      assertEquals(NoneActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
    // A store-installed copy behind a VPN: the gate screen says so and its button leaves the app.
    shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
    // Clears earlier dialogs so the latest one is NoneActivity's.
    ShadowDialog.reset();
    try (ActivityController<NoneActivity> none = Robolectric.buildActivity(NoneActivity.class).setup()) {
      Dialog dialog = ShadowDialog.getLatestDialog();
      assertTrue(dialog.isShowing());
      dialog.findViewById(R.id.btnExit).performClick();
      assertTrue(none.get().isFinishing());
    }
  }

  @Test
  public void usbDebuggingSendsAScreenToTheMainOneWhichAsksToTurnItOff() {
    // Turns the USB check on, since its default is not relied on here.
    remote("is_check_usb", true);
    // Enables ADB and builds a USB_STATE broadcast with connected true.
    android.provider.Settings.Secure.putInt(app.getContentResolver(), android.provider.Settings.Secure.ADB_ENABLED, 1);
    Intent usb = new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true);
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    app.sendBroadcast(usb);
    shadowOf(getMainLooper()).idle();
    Intent main = shadowOf(settings).getNextStartedActivity();
    assertEquals(MyMainActivity.class.getName(), main.getComponent().getClassName());
    // Masks the flags so only CLEAR_TASK is compared.
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    assertTrue(settings.isFinishing());

    ShadowDialog.reset();
    // The main screen is built from the redirect intent, so it receives whatever that intent
    // carries.
    MyMainActivity home = Robolectric.buildActivity(MyMainActivity.class, main).setup().get();
    // The same broadcast on the main screen shows the dialog instead of redirecting, and its exit
    // button finishes that screen.
    app.sendBroadcast(usb);
    shadowOf(getMainLooper()).idle();
    Dialog adb = ShadowDialog.getLatestDialog();
    assertTrue(adb.isShowing());
    adb.findViewById(R.id.btnExit).performClick();
    assertTrue(home.isFinishing());
  }
}
