/*
 * YouTube player screen over BaseYoutubeActivity that puts a NativeAdFragment, built from the
 * inherited contentBundle, into R.id.content_frame under the tag "mav_youtube_iframe_fragment",
 * with an ad banner set up on a fresh start. The fragment is rebuilt after a result for request
 * code 1500 or 1000. reloadPlayer also rebuilds it, releasing the player first and starting it
 * again afterwards.
 */
package com.normebex.app.ui.activities.modules.mav;

import app.auth.ActivityHelper;
import app.base.BaseYoutubeActivity;
import app.home.NativeAdFragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.normebex.app.R;

public class MavPlayerYoutubeWebActivity
        extends BaseYoutubeActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        // The fragment, the banner and tracking are set up only on a fresh start; after recreation
        // the tagged fragment is restored.
        if (savedInstanceState == null) {
            showYoutubeFragment();
            initAdBanner();
            trackScreen("MavPlayerYoutubeWebActivity");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1500 || requestCode == 1000) {
            releasePlayer();
            showYoutubeFragment();
        }
    }

    @Override
    public final void reloadPlayer() {
        releasePlayer();
        showYoutubeFragment();
        // initPlayer is called while the new fragment is still only queued, because commit is
        // asynchronous.
        initPlayer();
    }

    @Override
    public final Class<?> getHomeActivityClass() {
        return MavPlayerYoutubeWebActivity.class;
    }

    /**
     * Removes the old fragment in one commit and adds a new one in a second. If contentBundle is
     * null, the new fragment simply has no arguments.
     */
    public final void showYoutubeFragment() {
        Fragment fragment;
        fragment = getSupportFragmentManager().findFragmentByTag("mav_youtube_iframe_fragment");
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(fragment);
            ft.commit();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        fragment = new NativeAdFragment();
        fragment.setArguments(contentBundle);
        ft.setReorderingAllowed(true);
        ft.replace(R.id.content_frame, fragment, "mav_youtube_iframe_fragment");
        ft.commit();
    }

}
