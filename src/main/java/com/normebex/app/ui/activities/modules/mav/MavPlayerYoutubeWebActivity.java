package com.normebex.app.ui.activities.modules.mav;

import app.auth.ActivityHelper;
import app.base.BaseYoutubeActivity;
import app.home.NativeAdFragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.t1_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.normebex.app.R;

public class MavPlayerYoutubeWebActivity
        extends BaseYoutubeActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        // The fragment and banner are set up only on a fresh start, not on recreation.
        if (savedInstanceState == null) {
            showYoutubeFragment();
            initAdBanner();
            trackScreen("MavPlayerYoutubeWebActivity");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes release the player and rebuild the fragment.
        if (requestCode == 1500 || requestCode == 1000) {
            releasePlayer();
            showYoutubeFragment();
        }
    }

    @Override
    public final void reloadPlayer() {
        // The player is released before its fragment is rebuilt, and initPlayer runs only after
        // that.
        releasePlayer();
        showYoutubeFragment();
        initPlayer();
    }

    @Override
    public final Class<?> getHomeActivityClass() {
        return MavPlayerYoutubeWebActivity.class;
    }

    public final void showYoutubeFragment() {
        Fragment fragment;
        // The tag checked here and the tag given to d below must stay identical.
        fragment = H().C("mav_youtube_iframe_fragment");
        if (fragment != null) {
            FragmentManager fragmentManager = H();
            androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fragmentManager);
            ft.k(fragment);
            ft.g();
        }
        FragmentManager fragmentManager = H();
        androidx.fragment.app.a_2 ft = t1_2.h(fragmentManager, fragmentManager);
        fragment = new NativeAdFragment();
        fragment.i0(contentBundle);
        ft.e();
        ft.d(R.id.content_frame, fragment, "mav_youtube_iframe_fragment");
        ft.g();
    }

}
