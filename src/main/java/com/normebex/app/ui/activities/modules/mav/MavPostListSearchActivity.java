package com.normebex.app.ui.activities.modules.mav;

import app.auth.ActivityHelper;
import app.base.BaseListActivity;
import app.home.SearchFragment;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.t1_2;
import androidx.fragment.app.FragmentManager;

import com.normebex.app.R;

public class MavPostListSearchActivity
        extends BaseListActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the base class's setup already runs with it in place.
        ActivityHelper.applyWindowFlags(this, false);
        super.onCreate(savedInstanceState);
        if (actionBar != null) {
            actionBar.n(false);
        }
        // The search fragment is built only on a fresh start, not on recreation.
        if (savedInstanceState == null) {
            final FragmentManager fragmentManager = H();
            final androidx.fragment.app.a_2 fragmentTransaction = t1_2.h(fragmentManager, fragmentManager);
            final SearchFragment nlf = new SearchFragment();
            fragmentTransaction.e();
            fragmentTransaction.d(R.id.content_frame, nlf, null);
            fragmentTransaction.g();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_view, menu);
        // The menu is inflated first; the superclass's return value decides whether it is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final Class<?> getHomeActivityClass() {
        return MavPostListSearchActivity.class;
    }

}
