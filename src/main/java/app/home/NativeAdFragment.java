/*
 * Extends the web player side panel with an AdReloader whose reload runs the panel's loadNativeAd
 * again.
 */
package app.home;

import app.base.WebPlayerPanel;

/** The side panel of MavPlayerYoutubeWebActivity (see WebPlayerPanel), with its native-ad retry. */
public class NativeAdFragment extends WebPlayerPanel {

    /** The retry of the panel's native-ad slot (SwitchClickListener's default kind). */
    public final AdReloader adController = new AdReloader();

    /**
     * An inner class, so each reloader is bound to its own panel and reloads that panel's slot.
     */
    public final class AdReloader {
        public void reload() {
            loadNativeAd();
        }
    }
}
