/*
 * Opens a list screen holding MuvSavedPostsFragment, with the action bar shown and titled from
 * string resources. When RemoteConfig.isTamEnabled returns true the title joins two strings;
 * otherwise only the muv title appears. The fragment is added only on first creation, since a
 * restore brings back the existing one.
 */
package com.normebex.app.ui.activities.modules.muv;

import base.BaseListActivity;
import com.normebex.app.R;
import app.auth.ActivityHelper;
import app.auth.RemoteConfig;
import app.muv.ui.MuvSavedPostsFragment;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class MuvPostListSavedActivity extends BaseListActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.prepareListActivity(this,false);
        super.onCreate(savedInstanceState);

        ActionBar bar = actionBar;
        if (bar != null) {
            bar.show();
            // With titles "A" and "B" the format gives "A | B".
            if(RemoteConfig.isTamEnabled()){
                actionBar.setTitle(String.format("%s | %s",getString(R.string.title_muv),getString(R.string.title_tam)));
            }
            else{
                actionBar.setTitle(R.string.title_muv);
            }
        }

        if(savedInstanceState == null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction =
                fragmentManager.beginTransaction();
            Fragment fragment = new MuvSavedPostsFragment();
            // The replace is never added to the back stack, so Back closes the activity rather
            // than emptying content_frame.
            transaction.disallowAddToBackStack();
            transaction.replace(R.id.content_frame, fragment, null);
            transaction.commit();
        }
    }

    @Override
    public final Class<?> getActivityClass() {
        return MuvPostListSavedActivity.class;
    }

}
