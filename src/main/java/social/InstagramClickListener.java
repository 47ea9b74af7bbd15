/*
 * Opens url through SocialLinks on click; kind is only stored, since the inherited final click
 * handling never reads it.
 */
package social;

import com.normebex.app.ui.activities.SettingsActivity;

/** Settings entry "Instagram": opens the app's Instagram page (remote "instagram_url"). */
public final class InstagramClickListener extends SocialLinks {
    // the index the settings screen gives this entry
    public final int kind;

    public InstagramClickListener(final SettingsActivity.SettingsFragment fragment, final int kind, final String url) {
        super(fragment, url);
        this.kind = kind;
    }
}
