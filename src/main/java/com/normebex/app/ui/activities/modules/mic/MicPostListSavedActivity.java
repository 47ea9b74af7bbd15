/*
 * Shows the saved mic posts list. It applies the theme, shows the action bar with the mic title,
 * and on a fresh start places a MicPostSavedFragment in the content frame.
 */
package com.normebex.app.ui.activities.modules.mic;

import micposts.MicPostSavedFragment;
import app.auth.ActivityHelper;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.normebex.app.R;

import base.BaseListActivity;

public class MicPostListSavedActivity extends BaseListActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so that views created there pick up the theme.
        ActivityHelper.applyThemeWithFlag(this, false);
        super.onCreate(savedInstanceState);

        if (supportActionBar != null) {
            supportActionBar.show();
            supportActionBar.setTitle(R.string.title_mic);
        }

        // After recreation the FragmentManager restores the fragment, so it is added only when
        // there is no saved state.
        if (savedInstanceState == null) {
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            final Fragment fragment = new MicPostSavedFragment();
            // No back-stack entry is made, so Back leaves the activity rather than emptying the
            // frame; the null tag means nothing looks this fragment up later.
            ft.disallowAddToBackStack();
            ft.replace(R.id.content_frame, fragment, null);
            ft.commit();
        }
    }

    @Override
    public final Class<?> getActivityClass() {
        return MicPostListSavedActivity.class;
    }
}
