/*
 * Shows a YouTube iframe fragment built from the current item bundle and rebuilds it on demand.
 * First creation adds the fragment, sets up views and logs the screen. onReload and returns with
 * request code 1500 or 1000 reset the YouTube content and rebuild the fragment. Unlike the other
 * two player screens it implements no detail listener, and it never hands over to another
 * activity.
 */
package com.normebex.app.ui.activities.modules.muv;

import base.BaseYoutubeActivity;
import com.normebex.app.R;
import app.auth.ActivityHelper;
import app.muv.ui.YoutubeIframeFragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class MuvPlayerYoutubeWebActivity extends BaseYoutubeActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.prepareActivity(this);
        super.onCreate(savedInstanceState);

        // Skipped on restore, where the FragmentManager re-creates the tagged fragment on its own.
        if (savedInstanceState == null) {
            showYoutubeFragment();
            setUpViews();
            logYoutubeScreen("MuvPlayerYoutubeWebActivity");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 1500 and 1000 trigger a reset and rebuild.
        if(requestCode == 1500 || requestCode == 1000){
            resetYoutubeContent();
            showYoutubeFragment();
        }
    }

    // Replaces any existing YouTube fragment with a new one built from the current bundle.
    public final void showYoutubeFragment() {
        FragmentTransaction transaction;
        // The old iframe fragment is removed in a separate commit that runs before the replace
        // below; the tag must match the one used there.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("youtube_muv_iframe_fragment");

        if (fragment != null) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        Bundle bundle = itemBundle;
        fragment = new YoutubeIframeFragment();
        fragment.setArguments(bundle);
        transaction.setReorderingAllowed(true);
        transaction.replace(R.id.content_frame, fragment, "youtube_muv_iframe_fragment");
        transaction.commit();
    }

    @Override
    public final void onReload() {
        // Reset comes first, the rebuilt fragment second, and the reload last, the same order as
        // the other player screens.
        resetYoutubeContent();
        showYoutubeFragment();
        reloadYoutubeContent();
    }
    
    @Override
    public final Class<?> getActivityClass() {
        return MuvPlayerYoutubeWebActivity.class;
    }

}
