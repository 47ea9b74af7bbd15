/*
 * Opens url through SocialLinks when its settings entry is tapped.
 */
package social;

import com.normebex.app.ui.activities.SettingsActivity;

/** Settings entry "Telegram": opens the app's Telegram page (remote "telegram_url"). */
public final class TelegramClickListener extends SocialLinks {
    public TelegramClickListener(final SettingsActivity.SettingsFragment fragment, final String url) {
        super(fragment, url);
    }
}
