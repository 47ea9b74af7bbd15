/*
 * List screen over BaseListActivity that applies window flags with false, shows the action bar
 * with a combined video and audio title, and on a fresh start puts a MavSavedFragment into
 * R.id.content_frame with no tag and no back-stack entry.
 */
package com.normebex.app.ui.activities.modules.mav;

import app.auth.ActivityHelper;
import app.base.BaseListActivity;
import app.home.MavSavedFragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.normebex.app.R;

public class MavPostListSavedActivity
        extends BaseListActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.applyWindowFlags(this, false);
        super.onCreate(savedInstanceState);
        if (actionBar != null) {
            actionBar.show();
            final String audioTab = getString(R.string.title_audio);
            final String videoTab = getString(R.string.title_video);
            // The video title comes first; for example, titles "Video" and "Audio" give "Video |
            // Audio".
            final String format = String.format("%s | %s", videoTab, audioTab);
            actionBar.setTitle(format);

        }

        // Only on a fresh start; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            final MavSavedFragment nlf = new MavSavedFragment();
            // With no back-stack entry, back leaves the activity instead of removing the fragment.
            fragmentTransaction.disallowAddToBackStack();
            fragmentTransaction.replace(R.id.content_frame, nlf, null);
            fragmentTransaction.commit();
        }
    }

    @Override
    public final Class<?> getHomeActivityClass() {
        return MavPostListSavedActivity.class;
    }
}
