package com.normebex.app.ui.activities;

import app.auth.ActivityHelper;
import auth.RemoteConfig;
import auth.StringHelper;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.t1_2;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.normebex.app.R;

import config.RemoteConfigStore;

import app.dispatch.PrivacyClickListener;

import social.FacebookClickListener;
import social.InstagramClickListener;
import social.TelegramClickListener;
import social.TikTokClickListener;
import social.TwitterClickListener;
import social.YoutubeClickListener;

import app.ui.dialog.BaseUpdateActivity;
import app.ui.dialog.WhatsAppClickListener;

/**
 * Hosts SettingsFragment in R.id.settings.
 */
public class SettingsActivity extends BaseUpdateActivity {

    @Override
    public final Class<?> getHomeActivityClass() {
        return SettingsActivity.class;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in effect when the views inflate.
        ActivityHelper.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The layout may lack a toolbar. In that case the support action bar is left as it is.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.m(true);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        androidx.fragment.app.a_2 transaction = t1_2.h(fragmentManager, fragmentManager);
        transaction.d(R.id.settings, new SettingsFragment(), null);
        transaction.g();
    }

    /**
     * Fills the preference entries from remote configuration. Entries missing from the XML are
     * skipped.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        public static final int NO_VALUE = 0;

        /**
         * A null key uses the root screen. A non-null key must name a PreferenceScreen, otherwise
         * IllegalArgumentException is thrown.
         */
        @Override
        public final void o0(String key) {
            PreferenceManager preferenceManager = Z;

            // Fails fast when called before super.onCreate has run.
            if (preferenceManager == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            }

            PreferenceScreen screen = preferenceManager.e(e0());
            Preference preference = screen;

            if (key != null) {
                preference = screen.x(key);

                if (! (preference instanceof PreferenceScreen)) {
                    throw new IllegalArgumentException(StringHelper.concatWithBuilder("Preference object with key ", key, " is not a PreferenceScreen"));
                }
            }

            PreferenceScreen preferenceScreen = (PreferenceScreen) preference;
            PreferenceManager manager = Z;
            PreferenceGroup oldScreen = manager.h;
            boolean changed;

            // Attach the new screen and schedule binding if it differs from the current one
            if (preferenceScreen != oldScreen) {
                // Null here means no screen was attached yet, so there is nothing to handle before
                // replacing it.
                if (oldScreen != null) {
                    oldScreen.m();
                }
                manager.h = preferenceScreen;
                changed = true;
            } else {
                changed = false;
            }

            // Message 1 is posted only when none is pending, so several calls before it is handled
            // lead to a single post.
            if (changed && preferenceScreen != null) {
                b0 = true;
                if (c0) {
                    Handler handler = this.e0;

                    if (!handler.hasMessages(1)) {
                        handler.obtainMessage(1).sendToTarget();
                    }
                }
            }

            Preference feedbackPref = Z.h.x("feedback_pref");
            if (feedbackPref != null) {
                String contactEmail = RemoteConfig.getContactEmail();
                // The feedback entry gets true only when a contact email is configured. The
                // listener is attached even when the email is empty.
                feedbackPref.u(!TextUtils.isEmpty(contactEmail));
                feedbackPref.e = new androidx.fragment.app.h_2(this, contactEmail);
            }

            Preference privacyPref = Z.h.x("privacy_pref");
            if (privacyPref != null) {
                privacyPref.e = new PrivacyClickListener(this, 2);
            }

            // Social
            PreferenceCategory socialCategory = (PreferenceCategory) Z.h.x("social_pref");

            // Each entry's u call gets true only when its remote value is non-empty. The category
            // gets u(true) once any entry has a value and is never given false here.
            if (socialCategory != null) {
                Preference fb = Z.h.x("social_fb_pref");
                if (fb != null) {
                    String facebookUrl = RemoteConfigStore.getInstance().getString("facebook_url");
                    boolean available = !TextUtils.isEmpty(facebookUrl);
                    fb.u(available);
                    if (available) {
                        socialCategory.u(true);
                        fb.e = new FacebookClickListener(this, 3, facebookUrl);
                    }
                }

                Preference ig = Z.h.x("social_ig_pref");
                if (ig != null) {
                    String instagramUrl = RemoteConfigStore.getInstance().getString("instagram_url");
                    boolean available = !TextUtils.isEmpty(instagramUrl);
                    ig.u(available);
                    if (available) {
                        socialCategory.u(true);
                        ig.e = new InstagramClickListener(this, 3, instagramUrl);
                    }
                }

                Preference tg = Z.h.x("social_tg_pref");
                if (tg != null) {
                    String telegramUrl = RemoteConfigStore.getInstance().getString("telegram_url");
                    boolean available = !TextUtils.isEmpty(telegramUrl);
                    tg.u(available);
                    if (available) {
                        socialCategory.u(true);
                        tg.e = new TelegramClickListener(this, telegramUrl);
                    }
                }

                Preference tt = Z.h.x("social_tt_pref");
                if (tt != null) {
                    String tikTokUrl = RemoteConfigStore.getInstance().getString("tiktok_url");
                    boolean available = !TextUtils.isEmpty(tikTokUrl);
                    tt.u(available);
                    if (available) {
                        socialCategory.u(true);
                        tt.e = new TikTokClickListener(this, tikTokUrl);
                    }
                }

                Preference tw = Z.h.x("social_tw_pref");
                if (tw != null) {
                    String twitterUrl = RemoteConfigStore.getInstance().getString("twitter_url");
                    boolean available = !TextUtils.isEmpty(twitterUrl);
                    tw.u(available);
                    if (available) {
                        socialCategory.u(true);
                        tw.e = new TwitterClickListener(this, 2, twitterUrl);
                    }
                }

                Preference wa = Z.h.x("social_wa_pref");
                if (wa != null) {
                    String whatsAppUrl = RemoteConfigStore.getInstance().getString("whatsapp_url");
                    boolean available = !TextUtils.isEmpty(whatsAppUrl);
                    wa.u(available);
                    if (available) {
                        socialCategory.u(true);
                        wa.e = new WhatsAppClickListener(this, whatsAppUrl);
                    }
                }

                Preference yt = Z.h.x("social_yt_pref");
                if (yt != null) {
                    // YouTube is keyed by a channel id rather than a URL. An empty id is treated
                    // the same way as an empty URL.
                    String youtubeChannelId = RemoteConfigStore.getInstance().getString("youtube_channel_id");
                    boolean available = !TextUtils.isEmpty(youtubeChannelId);
                    yt.u(available);
                    if (available) {
                        socialCategory.u(true);
                        yt.e = new YoutubeClickListener(this, 2, youtubeChannelId);
                    }
                }
            }
        }

    }
}
