/*
 * Offers only inherited static methods; the private constructor blocks instances.
 */
package app.prefs;

/** The Mav recent and saved lists' name for {@link PrefsUtils} (same static readers). */
public final class PreferenceReader extends PrefsUtils {
    private PreferenceReader() {
    }
}
