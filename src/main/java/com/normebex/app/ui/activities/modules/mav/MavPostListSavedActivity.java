package com.normebex.app.ui.activities.modules.mav;

import app.auth.ActivityHelper;
import app.base.BaseListActivity;
import app.home.MavSavedFragment;

import android.os.Bundle;

import androidx.appcompat.widget.t1_2;
import androidx.fragment.app.FragmentManager;

import com.normebex.app.R;

public class MavPostListSavedActivity
        extends BaseListActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the base class's setup already runs with it in place.
        ActivityHelper.applyWindowFlags(this, false);
        super.onCreate(savedInstanceState);
        if (actionBar != null) {
            actionBar.t();
            final String audioTab = getString(R.string.title_audio);
            final String videoTab = getString(R.string.title_video);
            // The video title comes first: with "Video" and "Audio" as the two strings, the result
            // is "Video | Audio".
            final String format = String.format("%s | %s", videoTab, audioTab);
            actionBar.s(format);

        }

        // Built only on a fresh start; null is passed where the detail screens give a tag string.
        if (savedInstanceState == null) {
            final FragmentManager fragmentManager = H();
            final androidx.fragment.app.a_2 fragmentTransaction = t1_2.h(fragmentManager, fragmentManager);
            final MavSavedFragment nlf = new MavSavedFragment();
            fragmentTransaction.e();
            fragmentTransaction.d(R.id.content_frame, nlf, null);
            fragmentTransaction.g();
        }
    }

    @Override
    public final Class<?> getHomeActivityClass() {
        return MavPostListSavedActivity.class;
    }
}
