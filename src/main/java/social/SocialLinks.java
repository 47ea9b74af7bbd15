/*
 * Turns a settings tap into an ACTION_VIEW intent for a page address. Subclasses only supply the
 * fragment and url; the final onPreferenceClick sends both to the static open, which
 * YoutubeClickListener also calls with its built address.
 */
package social;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.normebex.app.R;
import com.normebex.app.ui.activities.SettingsActivity;

/**
 * Opens the app's social pages (the settings' social entries) in the app that handles them; as a
 * settings entry's click listener, the entry's page.
 */
public class SocialLinks implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.SettingsFragment fragment;
    public final String url;

    protected SocialLinks(SettingsActivity.SettingsFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        // A true result tells the preference the click was handled.
        return open(fragment, url);
    }

    /**
     * Opens url with ACTION_VIEW from the fragment's context. False when the fragment is gone or
     * the url is empty; a toast says so when no app can open it.
     */
    public static boolean open(Fragment fragment, String url) {
        // A fragment that is null or no longer attached has no context, and nothing opens.
        Context context = fragment != null ? fragment.getContext() : null;
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        // trim drops stray spaces around an address from remote config before it is parsed.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
        }
        // True even after the toast, because the tap was still handled.
        return true;
    }
}
