/*
 * Pairs each share destination with the package id an intent is sent to; ANDROID's null means the
 * system chooser is used.
 */
package share;

/**
 * Where a share goes: one messenger app by its package id, or ANDROID for the system's share sheet.
 */
public enum ShareTarget {
    ANDROID(null),
    WHATSAPP("com.whatsapp"),
    FACEBOOK("com.facebook.katana"),
    TELEGRAM("org.telegram.messenger"),
    TWITTER("com.twitter.android");

    /** The app that receives the share, or null for the system's chooser. */
    public final String packageName;

    ShareTarget(String packageName) {
        this.packageName = packageName;
    }
}
