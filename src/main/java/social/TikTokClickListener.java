/*
 * Opens url through SocialLinks when its settings entry is tapped.
 */
package social;

import com.normebex.app.ui.activities.SettingsActivity;

/** Settings entry "TikTok": opens the app's TikTok page (remote "tiktok_url"). */
public final class TikTokClickListener extends SocialLinks {
    public TikTokClickListener(final SettingsActivity.SettingsFragment fragment, final String url) {
        super(fragment, url);
    }
}
