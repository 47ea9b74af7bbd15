/*
 * Hosts mub post search. It hides the action bar title, places a MubPostSearchFragment in the
 * content frame on a fresh start, and inflates the search menu.
 */
package com.normebex.app.ui.activities.modules.mub;

import app.auth.ActivityHelper;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.normebex.app.R;

import fragments.MubPostSearchFragment;

import base.BaseListActivity;

public class MubPostListSearchActivity extends BaseListActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so that views created there pick up the theme.
        ActivityHelper.applyThemeWithFlag(this, false);
        super.onCreate(savedInstanceState);

        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
        }

        // Added only without saved state, because after recreation the FragmentManager restores
        // the fragment.
        if (savedInstanceState == null) {
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            final Fragment fragment = new MubPostSearchFragment();
            // No back-stack entry is made, so Back closes the activity rather than removing the
            // fragment.
            ft.disallowAddToBackStack();
            ft.replace(R.id.content_frame, fragment, null);
            ft.commit();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        final MenuInflater inflater = getMenuInflater();

        // The search menu is inflated first, then super is called; its return value decides
        // whether the menu is shown.
        inflater.inflate(R.menu.menu_search_view, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final Class<?> getActivityClass() {
        return MubPostListSearchActivity.class;
    }
}
