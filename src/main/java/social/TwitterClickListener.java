package social;

import androidx.preference.Preference;

import com.normebex.app.ui.activities.SettingsActivity;

/** Settings entry "Twitter": opens the app's Twitter page (remote "twitter_url"). */
public final class TwitterClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.SettingsFragment fragment;
    // the index the settings screen gives this entry
    public final int kind;
    public final String url;

    public TwitterClickListener(final SettingsActivity.SettingsFragment fragment, final int kind, final String url) {
        this.fragment = fragment;
        this.kind = kind;
        this.url = url;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        return SocialLinks.open(fragment, url);
    }
}
