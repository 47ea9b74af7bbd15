/*
 * Reads the build properties, file system and package manager to decide whether the gate lets the
 * app run. isAllowed combines the country check from PrefsStore with the root and emulator checks,
 * while isDeviceSafe is a separate install-source check. Nothing is cached, so each call repeats
 * the file probes and lookups.
 */
package app.auth;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The device-integrity checks of the gate (BaseUpdateActivity.redirectIfBlocked and NoneActivity):
 * a rooted device, an emulator, a copy not installed from the store, a blocked country. Each check
 * reads the device as it is; nothing here can be switched off by the app.
 */
public final class DeviceChecks {

    /** Where su binaries and root managers live on rooted devices. */
    private static final String[] ROOT_PATHS = {
            "/system/app/Superuser.apk",
            "/system/app/SuperSU.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/system/xbin/daemonsu",
            "/system/bin/failsafe/su",
            "/system/sd/xbin/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su",
            "/cache/su",
            "/dev/su",
            "/magisk/.core",
            "/sbin/.magisk",
    };

    /** The stores a genuine copy is installed from. */
    private static final List<String> TRUSTED_INSTALLERS = Arrays.asList(
            "com.android.vending",
            "com.google.android.feedback");

    private DeviceChecks() {}

    /** True on a rooted device: a build signed with test keys, or an su binary or root manager present. */
    public static boolean isRooted() {
        // Builds signed with test keys carry "test-keys" in Build.TAGS; a null TAGS skips this
        // test.
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        // Returns at the first path that exists; a path the app may not inspect is skipped rather
        // than counted as root.
        for (String path : ROOT_PATHS) {
            try {
                if (new File(path).exists()) {
                    return true;
                }
            } catch (SecurityException ignored) {
            }
        }
        return false;
    }

    /** True on an emulator (the SDK's, Genymotion, BlueStacks-like x86 images), from the build's identity. */
    public static boolean isEmulator() {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String manufacturer = lower(Build.MANUFACTURER);
        String brand = lower(Build.BRAND);
        String device = lower(Build.DEVICE);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        // Any single match is enough. Every field is lower-cased first, and a null field becomes
        // "", which matches none of the tests.
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("/sdk_gphone")
                || model.contains("google_sdk")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || manufacturer.contains("genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"))
                || product.equals("google_sdk")
                || product.startsWith("sdk_")
                || product.equals("sdk")
                || product.contains("vbox86")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu")
                || hardware.contains("vbox86");
    }

    /**
     * True when this copy of the app was installed from a trusted store. A side-loaded copy (no
     * installer, or another one) is not safe and NoneActivity offers the store version.
     */
    public static boolean isDeviceSafe(Context context) {
        String installer = getInstaller(context);
        // An unknown installer (null or empty) fails, as does any package not in
        // TRUSTED_INSTALLERS; the comparison is exact and case-sensitive.
        return !TextUtils.isEmpty(installer) && TRUSTED_INSTALLERS.contains(installer);
    }

    /**
     * True when the app may run here: the user's country is not blocked (PrefsStore.isSafeCountry)
     * and the device is neither rooted nor an emulator.
     */
    public static boolean isAllowed(Context context) {
        // Short-circuits: once the country check fails, the root and emulator probes don't run.
        return PrefsStore.isSafeCountry(context) && !isRooted() && !isEmulator();
    }

    private static String getInstaller(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            // API 30 and up use getInstallSourceInfo and older versions fall back to
            // getInstallerPackageName. Any error gives null, which isDeviceSafe treats as
            // untrusted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                InstallSourceInfo info = packageManager.getInstallSourceInfo(packageName);
                return info.getInstallingPackageName();
            }
            return packageManager.getInstallerPackageName(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    private static String lower(String value) {
        // Locale.US keeps lower-casing the same in every device language, so the comparisons
        // against the ASCII markers hold.
        return value == null ? "" : value.toLowerCase(Locale.US);
    }
}
