/*
 * Search screen over BaseListActivity that applies window flags with false, hides the action bar
 * title, and on a fresh start puts a SearchFragment into R.id.content_frame with no tag and no
 * back-stack entry. It also inflates the search menu into the options menu.
 */
package com.normebex.app.ui.activities.modules.mav;

import app.auth.ActivityHelper;
import app.base.BaseListActivity;
import app.home.SearchFragment;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.normebex.app.R;

public class MavPostListSearchActivity
        extends BaseListActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.applyWindowFlags(this, false);
        super.onCreate(savedInstanceState);
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // Only on a fresh start; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            final SearchFragment nlf = new SearchFragment();
            // With no back-stack entry, back leaves the activity instead of removing the fragment.
            fragmentTransaction.disallowAddToBackStack();
            fragmentTransaction.replace(R.id.content_frame, nlf, null);
            fragmentTransaction.commit();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_view, menu);
        // The search items are inflated first, and the super call then decides whether the menu is
        // shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final Class<?> getHomeActivityClass() {
        return MavPostListSearchActivity.class;
    }

}
