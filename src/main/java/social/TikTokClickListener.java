package social;

import androidx.preference.Preference;

import com.normebex.app.ui.activities.SettingsActivity;

/** Settings entry "TikTok": opens the app's TikTok page (remote "tiktok_url"). */
public final class TikTokClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.SettingsFragment fragment;
    public final String url;

    public TikTokClickListener(final SettingsActivity.SettingsFragment fragment, final String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        return SocialLinks.open(fragment, url);
    }
}
