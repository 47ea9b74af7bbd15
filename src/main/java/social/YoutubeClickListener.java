/*
 * Builds the channel address from a remote format and the stored id at click time, so a remote
 * config change applies without restarting, and opens it through SocialLinks.open. kind is stored
 * and not read here.
 */
package social;

import android.text.TextUtils;

import androidx.preference.Preference;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.ui.activities.SettingsActivity;

/**
 * Settings entry "YouTube": opens the app's YouTube channel (remote "youtube_channel_id"). The page
 * address is remote "youtube_channel_url_format" with the id for %s, YouTube's channel page when
 * unset.
 */
public final class YoutubeClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.SettingsFragment fragment;
    // the index the settings screen gives this entry
    public final int kind;
    public final String channelId;

    public YoutubeClickListener(final SettingsActivity.SettingsFragment fragment, final int kind, final String channelId) {
        this.fragment = fragment;
        this.kind = kind;
        this.channelId = channelId;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        return SocialLinks.open(fragment, channelUrl(channelId));
    }

    /** The channel page of a channel id. */
    public static String channelUrl(String channelId) {
        // Read on each click, so the latest fetched value is used.
        String format = FirebaseRemoteConfig.getInstance().getString("youtube_channel_url_format");
        if (TextUtils.isEmpty(format) || !format.contains("%s")) {
            format = "https://www.youtube.com/channel/%s";
        }
        // channelId must not be null, because trim is called on it.
        return String.format(format, channelId.trim());
    }
}
