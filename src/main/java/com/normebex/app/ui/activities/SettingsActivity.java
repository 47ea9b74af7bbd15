/*
 * Hosts the settings list: onCreate sets the theme, the toolbar and the up button, then places
 * SettingsFragment in the settings container. The fragment inflates the preference screen from XML
 * and then wires entries by key: a feedback entry that opens a mail chooser, a privacy entry, and
 * a group of social links. The feedback entry and each social link are shown only when their
 * remote config value is non-empty. The value read at setup time is the one the click listener
 * keeps.
 */
package com.normebex.app.ui.activities;

import app.auth.ActivityHelper;
import app.auth.RemoteConfig;
import auth.StringHelper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.normebex.app.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.dispatch.PrivacyClickListener;

import social.FacebookClickListener;
import social.InstagramClickListener;
import social.TelegramClickListener;
import social.TikTokClickListener;
import social.TwitterClickListener;
import social.YoutubeClickListener;

import app.ui.dialog.BaseUpdateActivity;
import app.ui.dialog.WhatsAppClickListener;

public class SettingsActivity extends BaseUpdateActivity {

    /**
     * Reports this activity's own class to BaseUpdateActivity as the home class.
     */
    @Override
    public final Class<?> getHomeActivityClass() {
        return SettingsActivity.class;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so any theme it applies is in place
        // before a view is inflated.
        ActivityHelper.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar is optional in the layout; without it no support action bar is set, and the
        // action bar check below may find none.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace rather than add, so any fragment already in the container is swapped for a new
        // SettingsFragment.
        transaction.replace(R.id.settings, new SettingsFragment(), null);
        transaction.commit();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        public static final int NO_VALUE = 0;

        /**
         * Follows the same steps as the library's setPreferencesFromResource: inflate
         * R.xml.settings, pick a nested screen when key is given, and attach it. The entry wiring
         * below depends on this order, because findPreference searches the screen attached here.
         */
        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String key) {
            PreferenceManager preferenceManager = getPreferenceManager();

            // The manager exists only once the fragment's own onCreate has run; a null here stops
            // setup with an exception.
            if (preferenceManager == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            }

            PreferenceScreen screen = preferenceManager.inflateFromResource(requireContext(), R.xml.settings, null);
            Preference preference = screen;

            // A key that names no preference also fails here, since findPreference returns null
            // and null is never an instance of PreferenceScreen.
            if (key != null) {
                preference = screen.findPreference(key);

                if (! (preference instanceof PreferenceScreen)) {
                    throw new IllegalArgumentException(StringHelper.concatWithBuilder("Preference object with key ", key, " is not a PreferenceScreen"));
                }
            }

            PreferenceScreen preferenceScreen = (PreferenceScreen) preference;
            PreferenceGroup oldScreen = preferenceManager.getPreferenceScreen();
            boolean changed;

            // Attach the new screen and schedule binding if it differs from the current one
            if (preferenceScreen != oldScreen) {
                // The previous screen is detached before the new one replaces it.
                if (oldScreen != null) {
                    oldScreen.onDetached();
                }
                setPreferenceScreen(preferenceScreen);
                changed = true;
            } else {
                changed = false;
            }


            // Entries whose key is missing are skipped, so the XML may leave out any of them.
            Preference feedbackPref = findPreference("feedback_pref");
            if (feedbackPref != null) {
                String contactEmail = RemoteConfig.getContactEmail();
                // An empty contact address hides the entry. The lambda keeps the address read
                // here, so a later remote config change does not reach it until the preferences
                // are built again.
                feedbackPref.setVisible(!TextUtils.isEmpty(contactEmail));
                feedbackPref.setOnPreferenceClickListener(clicked -> sendFeedback(contactEmail));
            }

            Preference privacyPref = findPreference("privacy_pref");
            if (privacyPref != null) {
                privacyPref.setOnPreferenceClickListener(new PrivacyClickListener(this, 2));
            }

            // Social
            PreferenceCategory socialCategory = findPreference("social_pref");

            // Each social entry below follows one pattern: read its remote config string, show the
            // entry only when the string is non-empty, then make the category visible and attach a
            // listener that holds that string. The category is only made visible here, never
            // hidden, so when every value is empty it keeps the visibility set in the XML.
            if (socialCategory != null) {
                Preference fb = findPreference("social_fb_pref");
                if (fb != null) {
                    String facebookUrl = FirebaseRemoteConfig.getInstance().getString("facebook_url");
                    boolean available = !TextUtils.isEmpty(facebookUrl);
                    fb.setVisible(available);
                    if (available) {
                        socialCategory.setVisible(true);
                        fb.setOnPreferenceClickListener(new FacebookClickListener(this, 3, facebookUrl));
                    }
                }

                Preference ig = findPreference("social_ig_pref");
                if (ig != null) {
                    String instagramUrl = FirebaseRemoteConfig.getInstance().getString("instagram_url");
                    boolean available = !TextUtils.isEmpty(instagramUrl);
                    ig.setVisible(available);
                    if (available) {
                        socialCategory.setVisible(true);
                        ig.setOnPreferenceClickListener(new InstagramClickListener(this, 3, instagramUrl));
                    }
                }

                Preference tg = findPreference("social_tg_pref");
                if (tg != null) {
                    String telegramUrl = FirebaseRemoteConfig.getInstance().getString("telegram_url");
                    boolean available = !TextUtils.isEmpty(telegramUrl);
                    tg.setVisible(available);
                    if (available) {
                        socialCategory.setVisible(true);
                        tg.setOnPreferenceClickListener(new TelegramClickListener(this, telegramUrl));
                    }
                }

                Preference tt = findPreference("social_tt_pref");
                if (tt != null) {
                    String tikTokUrl = FirebaseRemoteConfig.getInstance().getString("tiktok_url");
                    boolean available = !TextUtils.isEmpty(tikTokUrl);
                    tt.setVisible(available);
                    if (available) {
                        socialCategory.setVisible(true);
                        tt.setOnPreferenceClickListener(new TikTokClickListener(this, tikTokUrl));
                    }
                }

                Preference tw = findPreference("social_tw_pref");
                if (tw != null) {
                    String twitterUrl = FirebaseRemoteConfig.getInstance().getString("twitter_url");
                    boolean available = !TextUtils.isEmpty(twitterUrl);
                    tw.setVisible(available);
                    if (available) {
                        socialCategory.setVisible(true);
                        tw.setOnPreferenceClickListener(new TwitterClickListener(this, 2, twitterUrl));
                    }
                }

                Preference wa = findPreference("social_wa_pref");
                if (wa != null) {
                    String whatsAppUrl = FirebaseRemoteConfig.getInstance().getString("whatsapp_url");
                    boolean available = !TextUtils.isEmpty(whatsAppUrl);
                    wa.setVisible(available);
                    if (available) {
                        socialCategory.setVisible(true);
                        wa.setOnPreferenceClickListener(new WhatsAppClickListener(this, whatsAppUrl));
                    }
                }

                Preference yt = findPreference("social_yt_pref");
                if (yt != null) {
                    // YouTube is configured by a channel id rather than by a URL.
                    String youtubeChannelId = FirebaseRemoteConfig.getInstance().getString("youtube_channel_id");
                    boolean available = !TextUtils.isEmpty(youtubeChannelId);
                    yt.setVisible(available);
                    if (available) {
                        socialCategory.setVisible(true);
                        yt.setOnPreferenceClickListener(new YoutubeClickListener(this, 2, youtubeChannelId));
                    }
                }
            }
        }

        /** Starts a mail to the contact address (the feedback entry). */
        public final boolean sendFeedback(String contactEmail) {
            // An empty address returns false, which reports the click as not handled. Every other
            // path returns true, even when no mail app is found.
            if (TextUtils.isEmpty(contactEmail)) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", contactEmail.trim(), null));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { contactEmail.trim() });
            // The subject string resource takes the app name as its format argument.
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject, getString(R.string.app_name)));
            try {
                startActivity(Intent.createChooser(intent, getString(R.string.feedback_chooser)));
            } catch (ActivityNotFoundException e) {
                // With no app to handle the chooser, a short toast appears instead of a crash.
                Toast.makeText(requireContext(), R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    }
}
