/*
 * Passes the settings fragment and url straight to SocialLinks, so all click behaviour comes from
 * that base class.
 */
package app.ui.dialog;

import com.normebex.app.ui.activities.SettingsActivity;

import social.SocialLinks;

/** Settings entry "WhatsApp": opens the app's WhatsApp link (remote "whatsapp_url"). */
public final class WhatsAppClickListener extends SocialLinks {
    public WhatsAppClickListener(final SettingsActivity.SettingsFragment fragment, final String url) {
        super(fragment, url);
    }
}
