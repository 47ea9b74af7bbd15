/*
 * Opens a list screen holding PostSearchFragment, with the action bar title hidden and a search
 * menu inflated into the bar. The fragment is added only on first creation, so a restore keeps the
 * existing one.
 */
package com.normebex.app.ui.activities.modules.muv;

import base.BaseListActivity;
import com.normebex.app.R;
import app.auth.ActivityHelper;
import app.muv.ui.PostSearchFragment;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class MuvPostListSearchActivity extends BaseListActivity {


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.prepareListActivity(this,false);
        super.onCreate(savedInstanceState);

        ActionBar bar = actionBar;
        if (bar != null) {
            // The title is hidden, leaving the action bar space for the search menu inflated
            // below.
            bar.setDisplayShowTitleEnabled(false);
        }

        if(savedInstanceState == null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction =
                fragmentManager.beginTransaction();
            Fragment fragment = new PostSearchFragment();
            transaction.disallowAddToBackStack();
            transaction.replace(R.id.content_frame, fragment, null);
            // Not on the back stack, so Back leaves the screen instead of removing the search
            // fragment.
            transaction.commit();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // This menu is inflated before the superclass adds its own items, and the superclass
        // result decides whether the menu is shown.
        getMenuInflater().inflate(R.menu.menu_search_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final Class<?> getActivityClass() {
        return MuvPostListSearchActivity.class;
    }


}
