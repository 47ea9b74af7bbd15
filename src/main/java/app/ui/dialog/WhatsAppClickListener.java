package app.ui.dialog;

import androidx.preference.Preference;

import com.normebex.app.ui.activities.SettingsActivity;

import social.SocialLinks;

/** Settings entry "WhatsApp": opens the app's WhatsApp link (remote "whatsapp_url"). */
public final class WhatsAppClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.SettingsFragment fragment;
    public final String url;

    public WhatsAppClickListener(final SettingsActivity.SettingsFragment fragment, final String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        return SocialLinks.open(fragment, url);
    }
}
