package com.normebex.app.ui.activities.modules.muv;

import base.BaseListActivity;
import com.normebex.app.R;
import app.auth.ActivityHelper;
import app.muv.ui.PostSearchFragment;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.t1_2;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class MuvPostListSearchActivity extends BaseListActivity {


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.prepareListActivity(this,false);
        super.onCreate(savedInstanceState);

        ActionBar bar = actionBar;
        // actionBar can be null. It is configured only when present.
        if (bar != null) {
            bar.n(false);
        }

        // Only first creation adds the search fragment, because the fragment manager restores it
        // on recreation.
        if(savedInstanceState == null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            BackStackRecord transaction = t1_2.h(fragmentManager,
                fragmentManager);
            Fragment fragment = new PostSearchFragment();
            transaction.e();
            transaction.d(R.id.content_frame, fragment, null);
            transaction.g();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The search menu is inflated first. The superclass's return value then decides whether
        // the menu is shown.
        getMenuInflater().inflate(R.menu.menu_search_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final Class<?> getActivityClass() {
        return MuvPostListSearchActivity.class;
    }


}
