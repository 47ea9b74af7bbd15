package social;

import androidx.preference.Preference;

import com.normebex.app.ui.activities.SettingsActivity;

/** Settings entry "Telegram": opens the app's Telegram page (remote "telegram_url"). */
public final class TelegramClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.SettingsFragment fragment;
    public final String url;

    public TelegramClickListener(final SettingsActivity.SettingsFragment fragment, final String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        return SocialLinks.open(fragment, url);
    }
}
