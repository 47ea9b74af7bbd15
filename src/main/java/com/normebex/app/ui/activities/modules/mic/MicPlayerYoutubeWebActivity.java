/*
 * Shows a RelatedMicFragment in the content frame of a YouTube-based activity, tagged
 * youtube_mic_iframe_fragment so later rebuilds can find and remove it. The fragment is built from
 * intentBundle on a fresh start, after request codes 1000 or 1500, and on retry. The last two call
 * resetPlayer first, and retry then calls refreshData.
 */
package com.normebex.app.ui.activities.modules.mic;

import app.auth.ActivityHelper;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.normebex.app.R;

import app.ads.RelatedMicFragment;

import base.BaseYoutubeActivity;

public class MicPlayerYoutubeWebActivity extends BaseYoutubeActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        // Skipped on recreation, because the FragmentManager restores the fragment and the view
        // was already logged.
        if (savedInstanceState == null) {
            showYoutubeIframeFragment();
            trackScreen();
            logScreenView("MicPlayerYoutubeWebActivity");
        }
    }

    public final void showYoutubeIframeFragment() {

        final String TAG = "youtube_mic_iframe_fragment";
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);

        // The removal commit is queued ahead of the replace below; both run later, in that order.
        if (fragment != null) {
            final FragmentTransaction removal = getSupportFragmentManager().beginTransaction();
            removal.remove(fragment);
            removal.commit();
        }

        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        // Arguments come from whatever intentBundle holds at call time; a null bundle leaves the
        // fragment with no arguments.
        Bundle extras = intentBundle;

        fragment = new RelatedMicFragment();
        fragment.setArguments(extras);

        ft.setReorderingAllowed(true);
        ft.replace(R.id.content_frame, fragment, TAG);
        ft.commit();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 1500:
            case 1000:
                resetPlayer();
                showYoutubeIframeFragment();
                break;
        }
    }

    @Override
    public final void onRetry() {

        resetPlayer();
        showYoutubeIframeFragment();
        refreshData();
    }

    @Override
    public final Class<?> getActivityClass() {
        return MicPlayerYoutubeWebActivity.class;
    }
}
